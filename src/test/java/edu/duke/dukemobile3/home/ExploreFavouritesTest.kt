/*
 * Drives HomeActivity under Robolectric to check the Explore bottom sheet, the per-category
 * favourites lists and the favourite markers on the map. Each test begins with
 * startWithFavourites, which waits for the Explore sheet and a known favourite marker. It then
 * taps views and waits until the map, the sheet or the Room favourites table shows the change. On
 * the map, a favourite is a marker whose snippet is "favorite" and whose title is the place id. In
 * Room, its state is read by id through getFavoriteLocationSelectionStatus. The restart test
 * expects choices stored in Room to be shown again by a newly built activity.
 */
package edu.duke.dukemobile3.home

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.Marker
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.onIo
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.home.bottomsheet.exploreduke.ExploreDukeFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails.PlaceDetailsFragment
import edu.duke.dukemobile3.home.bottomsheet.roomdetail.RoomDetailFragment
import edu.duke.dukemobile3.home.placesfavorites.PlacesFavoritesFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The Explore sheet and the favourites lists, through HomeActivity as Android starts it. */
@RunWith(RobolectricTestRunner::class)
class ExploreFavouritesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so getDatabase is called again on every access instead of the DAO being held in a
     * field.
     */
    private val dao get() = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()

    @Before
    fun setUp() {
        // Runs before every test, so the server the activity loads from is started before any
        // activity is built.
        startStubServer()
    }

    /**
     * Robolectric's setup() takes the activity through create, start, postCreate, resume and
     * visible before returning the controller.
     */
    private fun start(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /**
     * Gives whatever fragment currently fills bottomSheetFragContainer in homeFragment's child
     * manager, or null before one is added; the tests type-check it to tell which sheet is
     * showing.
     */
    private fun sheet(activity: HomeActivity): Fragment? =
        activity.homeFragment!!.childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer)

    /** Ids of the favourite markers on the map, once the defaults (Union Cafe among them) are drawn. */
    private fun favourites(activity: HomeActivity): Set<String> =
        activity.homeFragment!!.mMap!!.markers.filter { it.snippet == "favorite" }.map { it.title }.toSet()

    /**
     * Marker id "21014-PL" is waited for so that the default favourites are on the map before any
     * test compares marker sets.
     */
    private fun startWithFavourites(): ActivityController<HomeActivity> {
        val controller = start()
        idleUntil("the explore sheet and favourites") {
            sheet(controller.get()) is ExploreDukeFragment && "21014-PL" in favourites(controller.get())
        }
        return controller
    }

    /** Taps an Explore tile and waits for its favourites list; returns the check box of each place by name. */
    private fun openList(activity: HomeActivity, tile: Int, rows: Int): Map<String, CheckBox> {
        // Assumes the current sheet holds the tile view, i.e. the Explore sheet is showing.
        sheet(activity)!!.requireView().findViewById<View>(tile).performClick()
        // Assigned inside the idleUntil condition once the RecyclerView is found, so it is set by
        // the time idleUntil returns.
        lateinit var list: RecyclerView
        // Any null in the safe-call chain (wrong sheet type, no view yet, no adapter) makes the
        // comparison false, so the wait continues until the adapter reports exactly rows items.
        idleUntil("the favourites list") {
            (sheet(activity) as? PlacesFavoritesFragment)?.view?.findViewById<RecyclerView>(R.id.dining_favorites_results)
                ?.also { list = it }?.adapter?.itemCount == rows
        }
        // The adapter's item count can be reached before the rows are laid out; getChildAt below
        // needs the child views to exist.
        idleUntil("the rows laid out") { list.childCount == rows }
        // Advances the main looper's clock by 300 ms, running tasks posted within that window
        // before the check boxes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Keys are the check box labels; associateBy keeps the last row if two labels match.
        return (0 until rows).map { list.getChildAt(it).findViewById<CheckBox>(R.id.dining_location_name) }
            .associateBy { it.text.toString() }
    }

    /**
     * Reads the stored selection through onIo on each poll until it equals selected.
     */
    private fun waitStored(id: String, selected: Boolean) =
        idleUntil("$id stored as $selected") { onIo { dao.getFavoriteLocationSelectionStatus(id) } == selected }

    @Test
    fun twoChosenDiningFavouritesKeepTheirMarkersAfterARestart() {
        val first = startWithFavourites()
        // These are the three dining places listed under the dining tile.
        val dining = setOf("21055-PL", "20095-PL", "21101-PL")
        // On first start only two of the three dining places are favourites.
        assertEquals(setOf("21055-PL", "20095-PL"), favourites(first.get()) intersect dining)

        val boxes = openList(first.get(), R.id.dining_explore, 3)
        // The stored ticks are applied after the rows appear; clicking before that would toggle
        // from the wrong state.
        idleUntil("the stored ticks") { boxes.getValue("Union Cafe").isChecked }
        boxes.getValue("Union Cafe").performClick()
        boxes.getValue("Library Coffee Bar").performClick()
        // Unticking Union Cafe removed 21055-PL and ticking Library Coffee Bar added 21101-PL, so
        // {21055, 20095} became {20095, 21101} right after the clicks.
        assertEquals(setOf("20095-PL", "21101-PL"), favourites(first.get()) intersect dining)
        // Both writes must reach Room before the activity is destroyed, or the restart would read
        // the old state.
        waitStored("21055-PL", false)
        waitStored("21101-PL", true)
        first.pause().stop().destroy()

        val again = startWithFavourites().get()
        // startWithFavourites only waits for a default marker, so the chosen one is waited for
        // separately.
        idleUntil("the chosen markers") { "21101-PL" in favourites(again) }
        // The result also shows that the untick persisted: 21055-PL does not come back after the
        // restart.
        assertEquals(setOf("20095-PL", "21101-PL"), favourites(again) intersect dining)
    }

    @Test
    fun untickingAFavouriteRemovesItsMarker() {
        val activity = startWithFavourites().get()
        // The marker count before the untick; the later check expects exactly one fewer, so only
        // that marker is removed and none is added.
        val markers = activity.homeFragment!!.mMap!!.markers.size
        // The stores tile lists a single place.
        val boxes = openList(activity, R.id.stores_explore, 1)
        val store = boxes.getValue("University Store")
        idleUntil("the stored tick") { store.isChecked }
        store.performClick()
        assertFalse("21136-PL" in favourites(activity))
        assertEquals(markers - 1, activity.homeFragment!!.mMap!!.markers.size)
        waitStored("21136-PL", false)
    }

    @Test
    fun anExploreTileShowsWhetherItsCategoryHasAFavourite() {
        val activity = startWithFavourites().get()
        // Drawables from the same resource are separate instances, so tiles are compared by their
        // ConstantState instead.
        fun icon(img: Int) = (sheet(activity) as ExploreDukeFragment).requireView().findViewById<ImageView>(img).drawable.constantState
        fun drawable(id: Int) = ContextCompat.getDrawable(activity, id)!!.constantState
        // The dining tile shows its filled icon because dining already has default favourites; the
        // gardens tile has none and shows its outline.
        idleUntil("the dining tile filled") { icon(R.id.dining_explore_img) == drawable(R.drawable.food_button) }
        assertEquals(drawable(R.drawable.explore_gardens_outline), icon(R.id.gardens_explore_img))

        openList(activity, R.id.gardens_explore, 1).getValue("Gardens Shop").performClick()
        waitStored("21140-PL", true)
        // Dismissing the favourites list should bring back the Explore sheet, which is then
        // checked for the updated gardens icon.
        activity.homeFragment!!.requireView().findViewById<View>(R.id.dismissButton).performClick()
        idleUntil("the gardens tile filled") {
            sheet(activity) is ExploreDukeFragment && icon(R.id.gardens_explore_img) == drawable(R.drawable.gardens_button)
        }
    }

    @Test
    fun tappingAFavouriteMarkerOpensItsDetails() {
        val activity = startWithFavourites().get()
        val map = activity.homeFragment!!.mMap!!
        val title = activity.homeFragment!!.requireView().findViewById<TextView>(R.id.headerTitle)
        fun tap(id: String) {
            // first throws if no favourite marker has that title.
            val marker: Marker = map.markers.first { it.snippet == "favorite" && it.title == id }
            // The listener returns true when it handles the tap.
            assertTrue(map.onMarkerClickListener.onMarkerClick(marker))
        }

        tap("20095-PL")
        // The header title confirms which place's details opened.
        idleUntil("the place details") { sheet(activity) is PlaceDetailsFragment && title.text == "Chapel Grill" }
        tap("380")
        // This favourite opens the room detail sheet, not the place detail sheet.
        idleUntil("the room details") { sheet(activity) is RoomDetailFragment && title.text == "Perkins Lactation Room" }
    }
}
