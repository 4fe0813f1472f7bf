package edu.duke.dukemobile3.home

import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.api.onIo
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** The alert badges of the main menu: the emergency feed's items on SAFETY, the changed checklist tasks, the drawer's total. */
@RunWith(RobolectricTestRunner::class)
class AlertBadgesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startStubServer()
        onIo {
            val db = DukeMobileRoomDatabase.getDatabase(context)
            // The app has started before: its menu rows are stored (on a first start the counts race their insert).
            Repository.newInstance().getMainMenuRows(context)
            // The last checklist fetch found one task whose status had changed.
            db.checklistItemDao().insert(ChecklistItem("Health Forms", null, null, "incomplete", null, null, "health", true))
            db.checklistItemDao().insert(ChecklistItem("Housing Form", null, null, "complete", null, null, "housing", false))
        }
    }

    @After
    fun tearDown() = closeHomes()

    /**
     * A hidden badge gives null instead of its old text.
     */
    private fun badge(view: View): String? = (view as TextView).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** The drawer's badge, the SAFETY row's and the checklist row's. */
    private fun badges(home: HomeActivity) = listOf(badge(home.findViewById(R.id.tv_nav_drawer_count)),
        badge(menuRow(home, "SAFETY").findViewById(R.id.alert_counter)),
        badge(menuRow(home, "1ST YEAR CHECKLIST").findViewById(R.id.alert_counter)))

    /** The home screen's badges with its drawer opened, as a user looks at them. */
    private fun assertBadgesOnStart(expected: List<String?>) {
        val home = startHome()
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // The badges fill in after the feed and the Room reads, so they are polled until they
        // match.
        idleUntil("the badges $expected") { badges(home) == expected }
        assertEquals(expected, badges(home))
    }

    @Test
    fun badgesCountTheFeedsItemsAndTheChangedTasks() {
        // 4 on the drawer = 3 feed items on SAFETY + 1 changed task.
        assertBadgesOnStart(listOf("4", "3", "1"))

        StubServer.setFeedMode("empty")
        // An empty feed hides the SAFETY badge, so the drawer counts only the task.
        assertBadgesOnStart(listOf("1", null, "1"))
    }
}
