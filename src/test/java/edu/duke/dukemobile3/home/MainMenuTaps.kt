package edu.duke.dukemobile3.home

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.home.bottomsheet.exploreduke.ExploreDukeFragment
import edu.duke.dukemobile3.home.mainmenu.MenuAdapter
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Every controller that startHome builds stays here until closeHomes takes it through the rest of
 * its lifecycle.
 */
private val homes = ArrayList<ActivityController<HomeActivity>>()

/** HomeActivity as Android starts it; the screens of the main menu are opened from it as a user would. */
internal fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().also { homes.add(it) }.get()

/** Closes the home screens started so far, so that their map updates and sockets don't reach later tests. */
internal fun closeHomes() {
    // The order is pause, then stop, then destroy. This is the order the system uses, and each
    // ActivityController step expects the state the one before it left.
    homes.forEach { it.pause().stop().destroy() }
    homes.clear()
}

/** Runs the main looper (and its clock) until [done], while background work finishes; a timeout reports [state]. */
internal fun idleUntil(what: String, state: () -> Any = { "" }, done: () -> Boolean) {
    // The limit is 20 s of wall-clock time, not looper time, because the stub server and
    // background threads run in real time.
    val end = System.currentTimeMillis() + 20000
    while (!done()) {
        assertTrue("timed out waiting for $what ${state()}", System.currentTimeMillis() < end)
        // Each pass moves the looper clock on by 50 ms so that posted delays fire. The sleep gives
        // other threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * Waits for the end of the home screen's first load: the initial data draws the buildings, then the favourites, and
 * last puts the explore sheet in place (over any sheet opened before it).
 */
internal fun awaitExploreSheet(home: HomeActivity) = idleUntil("the explore sheet") {
    home.homeFragment?.childFragmentManager?.findFragmentById(R.id.bottomSheetFragContainer) is ExploreDukeFragment
}

/** The main menu's row with this title, laid out. */
internal fun menuRow(home: HomeActivity, title: String): View {
    val list = home.findViewById<RecyclerView>(R.id.classic_menu_recycleview)
    idleUntil("the menu rows") { list.adapter != null }
    // A title that is not in the menu gives -1, and the wait below then times out.
    val position = (list.adapter as MenuAdapter).menuitems.indexOfFirst { it.title == title }
    list.scrollToPosition(position)
    // There is no view holder until the layout that follows scrollToPosition has run. When
    // isLayoutRequested is false, that pass is done.
    idleUntil("row $title") { !list.isLayoutRequested && list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps the main menu row with this title and returns what it starts (null: nothing). */
internal fun tapMenuRow(home: HomeActivity, title: String): Intent? {
    val row = menuRow(home, title)
    // Cleared first, so that nextStartedActivity can only be what this tap starts.
    shadowOf(home).clearNextStartedActivities()
    row.findViewById<View>(R.id.menu_row).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(home).nextStartedActivity
}
