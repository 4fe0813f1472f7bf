/*
 * Robolectric tests of the places screens, with StubServer started before and reset after each
 * test. openCategory builds the places screen, clicks one category row and builds the listing
 * activity from the intent that the click started. names binds every adapter position itself
 * rather than reading laid-out rows, so a listing longer than the screen is compared whole. Tests
 * cover the dining listing and its tag filter, a category without the filter, a failed listing,
 * and a place's details.
 */
package edu.duke.dukemobile

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PlacesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.start()
    }

    @After
    fun resetServer() {
        StubServer.reset()
    }

    /** Opens the places screen as HomePresenter.navToActivity does, taps a category row and opens the listing it starts. */
    private fun openCategory(row: Int): PlacesListingActivity {
        // Started with a plain explicit intent, as HomePresenter.navToActivity does.
        val places = Robolectric.buildActivity(PlacesActivity::class.java, Intent(app, PlacesActivity::class.java)).setup().get()
        places.requireViewById<View>(row).performClick()
        // If the row click starts nothing, the intent is null and building the listing fails.
        return Robolectric.buildActivity(PlacesListingActivity::class.java, shadowOf(places).nextStartedActivity).setup().get()
    }

    /** The names the adapter shows, bound row by row (the screen has room for fewer rows than some listings). */
    private fun names(list: RecyclerView): List<String> {
        // The unchecked cast lets createViewHolder and bindViewHolder take plain ViewHolders. A
        // list with no adapter yet gives an empty list, so the conditions handed to waitFor return
        // false instead of throwing.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
        return (0 until adapter.itemCount).map {
            // Each position gets a fresh holder of its own view type; the list is only the parent
            // used to create it.
            val row = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(row, it)
            row.itemView.requireViewById<TextView>(R.id.place_item_name).text.toString()
        }
    }

    private fun placeList(listing: PlacesListingActivity) =
        listing.requireViewById<RecyclerView>(R.id.dining_listing_results_recycler_view)

    @Test
    fun diningListsItsPlacesAndFiltersByTag() {
        val listing = openCategory(R.id.dining_row)
        val list = placeList(listing)
        // The three dining places are expected in the order the stub serves them.
        waitFor { names(list) == listOf("Union Cafe", "Chapel Grill", "Library Coffee Bar") }
        assertEquals("DINING", listing.requireViewById<TextView>(R.id.place_title).text.toString())

        listing.requireViewById<Spinner>(R.id.dining_cat).setSelection(1) // "Cafe"
        // The filter keeps the order of the full list and drops only the place without the chosen
        // tag.
        waitFor { names(list) == listOf("Union Cafe", "Library Coffee Bar") }
    }

    @Test
    fun anotherCategoryListsItsPlacesWithoutTheFilter() {
        val listing = openCategory(R.id.duke_stores_row)
        waitFor { names(placeList(listing)) == listOf("University Store", "Gardens Shop") }
        assertEquals("DUKE STORES", listing.requireViewById<TextView>(R.id.place_title).text.toString())
        // Only the dining listing shows the tag filter; other categories hide it as GONE.
        assertEquals(View.GONE, listing.requireViewById<View>(R.id.dining_cat).visibility)
    }

    @Test
    fun aFailedListingShowsTheErrorAndHidesTheSpinner() {
        // Dropped before the listing opens, so its first request fails.
        StubServer.setDropRequests(true)
        val listing = openCategory(R.id.duke_stores_row)
        waitFor { ShadowToast.shownToastCount() == 1 }
        assertEquals("Network error", ShadowToast.getTextOfLatestToast())
        // The listing hides its spinner as INVISIBLE after the failure.
        assertEquals(View.INVISIBLE, listing.requireViewById<View>(R.id.place_loading_indicator).visibility)
    }

    @Test
    fun aPlaceShowsItsStatusLocationTagsAndHours() {
        val list = placeList(openCategory(R.id.dining_row))
        waitFor { names(list).firstOrNull() == "Union Cafe" }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // As with directory rows, the place click is read from the application's shadow and must
        // carry FLAG_ACTIVITY_NEW_TASK.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, opened.component!!.className)
        assertNotEquals(0, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        val details = Robolectric.buildActivity(PlaceDetailsActivity::class.java, opened).setup().get()
        fun text(id: Int) = details.requireViewById<TextView>(id).text.toString()
        // Filled hours are taken as the sign that the details have loaded.
        waitFor { text(R.id.open_close).isNotEmpty() }
        assertEquals("DINING", text(R.id.dir_title))
        // The place name and its open status share one field, joined by " | ".
        assertEquals("Union Cafe | OPEN", text(R.id.place_name))
        assertEquals("West Union, Level 1", text(R.id.location_txt))
        assertEquals("Dining, Cafe", text(R.id.place_tags))
        assertEquals(View.VISIBLE, details.requireViewById<View>(R.id.schedule_label).visibility)
        val hours = text(R.id.open_close)
        // Checked with contains, so other text may surround each line. Tuesday's two ranges must
        // appear as two separate lines.
        for (line in listOf("Mon 12/14: 7:30am - 9pm", "Tue 12/15: 7:30am - 11am", "Tue 12/15: 12pm - 9pm")) {
            assertTrue(hours, hours.contains(line))
        }
    }
}
