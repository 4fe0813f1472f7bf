/*
 * Drives HomeActivity under Robolectric against the stub server that setUp starts, and each test
 * begins only once the explore sheet has finished the first load. The helpers reach into the home
 * fragment: the current sheet is whatever fragment sits in the bottom-sheet container, the map's
 * polygons carry BuildingMetadata tags, and search goes through the first SearchView found in the
 * window's view tree. Tests type or submit queries, tap result cards through their view holders,
 * and then idle the main looper until the expected sheet fragment and its views appear. The
 * lifecycle tests move the controller through stop, restart, save and restore to check answers
 * that arrive late and state that is restored.
 */
package edu.duke.dukemobile3.home

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.startStubServer
import com.google.android.material.tabs.TabLayout
import edu.duke.dukemobile3.data.BuildingMetadata
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.BuildingInfoFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails.PlaceDetailsFragment
import edu.duke.dukemobile3.home.bottomsheet.exploreduke.ExploreDukeFragment
import edu.duke.dukemobile3.home.bottomsheet.roomdetail.RoomDetailFragment
import edu.duke.dukemobile3.home.generalsearch.GeneralSearchFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Search and the building, room and place sheets, through HomeActivity against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SearchDetailsTest {
    /**
     * The controller is kept so tests can pause, stop, restart and save the same activity;
     * activity is reassigned when a test restores a new screen from saved state.
     */
    private lateinit var controller: ActivityController<HomeActivity>
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        startStubServer()
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity = controller.get()
        // The first load puts the explore sheet in place over any earlier sheet, so a sheet a test
        // opened before this point could be replaced.
        awaitExploreSheet(activity)
    }

    /**
     * These accessors use !! and fail the test at once if the home fragment or its map is not
     * ready yet.
     */
    private fun home() = activity.homeFragment!!
    private fun map(): GoogleMap = home().mMap!!
    /**
     * Null until a fragment has been added to the bottom-sheet container.
     */
    private fun sheet(): Fragment? = home().childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer)

    private fun searchView(): SearchView {
        // This is a depth-first walk that returns the first SearchView met; the !! below fails the
        // test if the window holds none.
        fun find(v: View): SearchView? = v as? SearchView ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    private fun topList() = home().requireView().findViewById<RecyclerView>(R.id.searchResults)
    /**
     * A null adapter list reads as empty, and toList copies it, so a page added later does not
     * change names that were already read.
     */
    private fun names(list: RecyclerView) = (list.adapter as SearchAdapter).data.orEmpty().toList()

    /** Taps the card showing [name] in [list]. */
    private fun tapRow(list: RecyclerView, name: String) {
        // indexOf gives -1 for a missing name, and the assert then reports every listed name.
        val position = names(list).indexOf(name)
        assertTrue("$name in ${names(list)}", position >= 0)
        list.scrollToPosition(position)
        // A view holder exists only for a position that has been laid out, so the scroll has to
        // settle first.
        idleUntil("row $name laid out") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cvIssue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(text: String) {
        // Passing false sets the text without submitting, so only the text-change handling runs,
        // which fills the top list.
        searchView().setQuery(text, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Submits [text] and waits for the results sheet to list [expected] rows. */
    private fun submit(text: String, expected: Int): RecyclerView {
        // Typed first, as a user does, then sent once the top list has opened.
        type(text)
        // This advances the looper's clock by one second rather than waiting a second of real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        searchView().setQuery(text, true)
        // The fragment can be attached before its view is created, and requireView would throw in
        // that gap.
        idleUntil("the results sheet") { sheet() is GeneralSearchFragment && sheet()!!.view != null }
        val results = sheet()!!.requireView().findViewById<RecyclerView>(R.id.generalResults)
        // The count can legitimately be zero, as "zzqx" expects.
        idleUntil("$expected results for $text") { results.adapter!!.itemCount == expected }
        return results
    }

    @Test
    fun typingListsMatchesAndTheNextPageNearTheEnd_andARowOfTheFirstPageOpensItsRoom() {
        type("classroom")
        val list = topList()
        // The first page holds 50 rows.
        idleUntil("the first page") { list.adapter!!.itemCount == 50 }
        assertEquals(View.VISIBLE, home().requireView().findViewById<View>(R.id.searchResultsContainer).visibility)
        // Each name is one of three buildings, optionally followed by a room number, as in
        // "Fitzpatrick Center 1101".
        assertTrue(names(list).toString(), names(list).all { it.matches(Regex("(Fitzpatrick Center|Perkins Library|Bryan Center)( \\d+)?")) })

        // Position 45 lies within the last rows of the 50, which is what asks for the next page;
        // that page adds 16 rows, for 66 in all.
        list.scrollToPosition(45)
        idleUntil("the second page") { list.adapter!!.itemCount == 66 }
        // 66 distinct names in 66 rows means no row was repeated across the two pages.
        assertEquals(66, names(list).toSet().size)

        // A row from the first page still names its record after the second page came.
        tapRow(list, "Fitzpatrick Center 1101")
        idleUntil("the room sheet") { sheet() is RoomDetailFragment && sheet()!!.view != null }
        val room = sheet()!!.requireView()
        assertEquals("1101", room.findViewById<TextView>(R.id.roomNumber).text.toString())
        assertEquals("Classroom", room.findViewById<TextView>(R.id.description).text.toString())
        // Opening a room hides the top list.
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun aResultListedBesideOneWithoutANameOpensItsPlace() {
        // Both results of "coffee" are listed, and the card named "Library Coffee Bar" is tapped.
        tapRow(submit("coffee", 2), "Library Coffee Bar")
        idleUntil("the place sheet") { sheet() is PlaceDetailsFragment }
    }

    @Test
    fun aSearchThatMatchesNothingShowsAnEmptyList() {
        submit("zzqx", 0)
        assertEquals(0, topList().adapter!!.itemCount)
    }

    @Test
    fun aPlaceResultShowsItsStatusPhoneAndHours() {
        val results = submit("union cafe", 1)
        tapRow(results, "Union Cafe")
        // Looked up by its tag, the class's simple name, in the home fragment's child manager.
        val place = home().childFragmentManager.findFragmentByTag(PlaceDetailsFragment::class.java.simpleName)!!
        // The details arrive asynchronously, so the test waits until the status reads "Open"
        // before reading the other fields.
        idleUntil("the place details") { place.view?.findViewById<TextView>(R.id.status)?.text == "Open" }
        val view = place.requireView()
        assertEquals("919-555-0101", view.findViewById<TextView>(R.id.phone_number).text.toString())
        assertEquals("Open until 9pm", view.findViewById<TextView>(R.id.current_time).text.toString())
        val rows = view.findViewById<RecyclerView>(R.id.place_details_recyclerview)
        // Each position is scrolled into view and idled so its holder exists; header rows give
        // their section title and hour rows give their open time.
        fun texts() = (0 until rows.adapter!!.itemCount).map { i ->
            rows.scrollToPosition(i); shadowOf(Looper.getMainLooper()).idle()
            val item = rows.findViewHolderForAdapterPosition(i)!!.itemView
            (item.findViewById<TextView>(R.id.section_title) ?: item.findViewById(R.id.open_time)).text.toString() }
        // While collapsed, only the two section headers show.
        assertEquals(listOf("Hours", "Menu"), texts())
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.place_section_header).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the first header inserts its two hour rows between "Hours" and "Menu".
        assertEquals(listOf("Hours", "7:30am - 9pm", "7:30am - 11am", "Menu"), texts())
    }

    /** Waits for the building sheet's tabs and returns them by tag. */
    private fun buildingTabs(count: Int): List<TabLayout.Tab> {
        idleUntil("the building sheet") { sheet() is BuildingInfoFragment && sheet()!!.view != null }
        val tabs = sheet()!!.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The tabs can be added after the sheet's view exists, so the test waits for the count
        // before reading them.
        idleUntil("$count tabs") { tabs.tabCount == count }
        return (0 until count).map { tabs.getTabAt(it)!! }
    }

    @Test
    fun aBuildingResultShowsItsAddressAndOneTabPerCategory() {
        // "perkins library" yields 21 results.
        val results = submit("perkins library", 21)
        tapRow(results, "Perkins Library")
        assertEquals(listOf("Building Information", "Dining", "The Link"), buildingTabs(3).map { it.tag })
        val view = sheet()!!.requireView()
        assertEquals("411 Chapel Drive", view.findViewById<TextView>(R.id.buildingAddress).text.toString())
        assertEquals("Perkins Library", home().requireView().findViewById<TextView>(R.id.headerTitle).text.toString())
        // The overview below the tabs shows the building's image, fetched through Glide.
        val image = view.findViewById<View>(R.id.buildingFragContainer).findViewById<ImageView>(R.id.building_img1)
        // Glide loads the image asynchronously, so the test waits for a bitmap to replace whatever
        // drawable was shown first.
        idleUntil("the building's image") { image.drawable is BitmapDrawable }
    }

    @Test
    fun aDiningRowOfABuildingOpensItsPlace_andBackReturnsToTheBuilding() {
        val union = map().polygons.first { (it.tag as BuildingMetadata).name == "West Union" }
        // Calling the map's polygon listener directly does what a tap on the building does.
        map().onPolygonClickListener.onPolygonClick(union)
        // Index 1 is the second tab; for West Union it is the Dining tab.
        buildingTabs(2)[1].select()
        shadowOf(Looper.getMainLooper()).idle()
        val building = sheet()!!
        lateinit var list: RecyclerView
        idleUntil("the dining rows") {
            // The list exists only once the selected tab's fragment has a view, so it is captured
            // inside the wait, which ends when two rows are attached.
            building.childFragmentManager.findFragmentById(R.id.buildingFragContainer)?.view
                ?.findViewById<RecyclerView>(R.id.list)?.also { list = it }?.childCount == 2 }
        // The row at child index 1 opens the place whose header reads "Chapel Grill".
        list.getChildAt(1).findViewById<View>(R.id.buildingListCategoryRow).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val place = home().childFragmentManager.findFragmentByTag(PlaceDetailsFragment::class.java.simpleName)!!
        idleUntil("the place details") { place.view?.findViewById<TextView>(R.id.phone_number)?.text?.toString() == "919-555-0102" }
        val header = home().requireView().findViewById<TextView>(R.id.headerTitle)
        assertEquals("Chapel Grill", header.text.toString())

        home().requireView().findViewById<View>(R.id.back_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, home().childFragmentManager.findFragmentByTag(PlaceDetailsFragment::class.java.simpleName))
        // Fragment equality is identity, so back returned the very same building sheet instance
        // rather than a new one.
        assertEquals(building, sheet())
        assertEquals("West Union", header.text.toString())
    }

    /**
     * Throws NoSuchElementException if no polygon has that building name.
     */
    private fun building(name: String) = map().polygons.first { (it.tag as BuildingMetadata).name == name }

    /** Lets the main looper run for a while of real time, as answers from the stand-in come back. */
    private fun idleAWhile() = repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aBuildingsPlacesComingAfterTheScreenStoppedStillFillItsSheet_andAfterTheSheetClosedAreLeftAlone() {
        val fm = home().childFragmentManager
        map().onPolygonClickListener.onPolygonClick(building("West Union"))
        // Without this the sheet's transaction would still be pending when the screen stops, and
        // its request for places would not be sent yet.
        fm.executePendingTransactions()   // the sheet asks for its places now; they come back once the screen stopped
        controller.pause().stop()
        // buildingTabs idles the looper while the screen is stopped, so the tabs must fill from
        // answers that arrived after the stop.
        assertEquals(listOf("Building Information", "Dining"), buildingTabs(2).map { it.tag })

        controller.restart().start().resume()
        // After the restart the explore sheet is back in the container, and it must be there
        // before the next building is opened.
        awaitExploreSheet(activity)
        map().onPolygonClickListener.onPolygonClick(building("Perkins Library"))
        fm.executePendingTransactions()
        // Dismissing right after opening means Perkins Library's answers arrive only after its
        // sheet has closed.
        home().requireView().findViewById<View>(R.id.dismissButton).performClick()
        fm.executePendingTransactions()
        idleAWhile()
        // After about a second of real time, the explore sheet is still the one shown, so the late
        // answers did not reopen the building.
        assertTrue(sheet() is ExploreDukeFragment)
    }

    @Test
    fun aBuildingSheetOnItsDiningTabIsSavedWithTheScreen_andTheRestoredScreenAsksForNoNamelessBuilding() {
        map().onPolygonClickListener.onPolygonClick(building("West Union"))
        buildingTabs(2)[1].select()
        shadowOf(Looper.getMainLooper()).idle()
        // The state is saved with the Dining tab selected, and the old screen is then destroyed.
        val saved = Bundle().also { controller.pause().stop().saveInstanceState(it).destroy() }
        // The system keeps the state in a Parcel, from which a new process restores the screen.
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        // What another thread throws ends the app on a device.
        val crashes = ArrayList<Throwable>()
        // The previous handler is restored in finally, so later tests do not collect into this
        // list.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The handler may run on other threads, so every access to crashes is synchronized.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
        try {
            // setup with a Bundle restores the screen from it; the test's class loader lets the
            // bundle's app classes be read.
            activity = Robolectric.buildActivity(HomeActivity::class.java).setup(parcel.readBundle(javaClass.classLoader)).get()
            awaitExploreSheet(activity)
            idleAWhile()
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing with an empty list makes a failure print the throwables that were caught.
        assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
    }
}
