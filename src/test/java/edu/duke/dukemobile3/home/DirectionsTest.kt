/*
 * Tests the directions flow of HomeActivity, with location permissions granted, the GPS provider
 * enabled and StubServer acting as the planner. Taps are made by calling the map's click listeners
 * directly. The test then waits for the bottom sheet fragment to change and reads the route's step
 * rows and polylines. Route lines are told apart from bus route lines by their width of 30. The
 * device position comes either from a last known fix set before the tap or from a fix simulated
 * after it.
 */
package edu.duke.dukemobile3.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.tabs.TabLayout
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.data.BuildingMetadata
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.BuildingInfoFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails.PlaceDetailsFragment
import edu.duke.dukemobile3.home.routeinstructions.RouteInstructionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Directions from the device location to a building, asked from the building sheet of HomeActivity. */
@RunWith(RobolectricTestRunner::class)
class DirectionsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startStubServer()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Permissions and an enabled GPS provider are in place before any activity starts.
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Puts the device at this spot (the GPS provider's last fix). */
    private fun locate(lat: Double, lng: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /**
     * The fragment and its map must be present once the explore sheet has loaded, and !! fails the
     * test otherwise.
     */
    private fun map(activity: HomeActivity): GoogleMap = activity.homeFragment!!.mMap!!

    /** The route lines (the bus routes shown by default are thinner). */
    private fun routeLines(activity: HomeActivity) = map(activity).polylines.filter { it.width == 30f }

    private fun sheet(activity: HomeActivity) =
        activity.homeFragment!!.childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer)

    private fun started(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Waiting for the explore sheet ensures the map and its listeners exist before anything is
        // tapped.
        awaitExploreSheet(activity)
        return activity
    }

    /** Opens Perkins Library's building sheet from its outline on the map and taps its directions button. */
    private fun directionsToPerkins(): HomeActivity {
        val activity = started()
        // Each building outline carries its BuildingMetadata as its tag, and the cast fails on a
        // polygon tagged with anything else.
        val perkins = map(activity).polygons.first { (it.tag as BuildingMetadata).name == "Perkins Library" }
        // Invokes the listener the fragment registered, as a tap on the outline would.
        map(activity).onPolygonClickListener.onPolygonClick(perkins)
        idleUntil("the building sheet") { (sheet(activity) as? BuildingInfoFragment)?.view != null }
        sheet(activity)!!.requireView().findViewById<View>(R.id.directionsButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Taps a favourite place's marker and returns its sheet's directions button. */
    private fun placeDirectionsButton(activity: HomeActivity): View {
        // Favourite place markers are the ones whose snippet is "favorite".
        val marker = map(activity).markers.first { it.snippet == "favorite" }
        map(activity).onMarkerClickListener.onMarkerClick(marker)
        idleUntil("the place sheet") { (sheet(activity) as? PlaceDetailsFragment)?.view != null }
        return sheet(activity)!!.requireView().findViewById(R.id.get_directions_button)
    }

    /** The texts of the route's step rows, once the step list shows. */
    private fun steps(activity: HomeActivity): List<String> {
        val view = sheet(activity)!!.requireView()
        idleUntil("the steps") { view.findViewById<View>(R.id.route_steps_container).visibility == View.VISIBLE }
        val list = view.findViewById<RecyclerView>(R.id.route_instructions)
        // Laying the list out 20000 pixels tall binds every step row, so
        // findViewHolderForAdapterPosition finds a holder at each position. A shorter list would
        // leave later rows unbound, and the !! would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.adapter!!.itemCount).map {
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            (row.findViewById<TextView>(R.id.instruction) ?: row.findViewById(R.id.instruction_summary)).text.toString() +
                (row.findViewById<TextView>(R.id.board_instruction)?.text ?: "")
        }
    }

    @Test
    fun walkingDirectionsThenTransitShowTheRouteAndItsSteps() {
        // The fix is set before the tap, so the route can be asked for at once.
        locate(36.0035, -78.9370)
        val activity = directionsToPerkins()
        idleUntil("the route sheet") { sheet(activity) is RouteInstructionsFragment }
        val walk = steps(activity)
        assertEquals("Your Location", walk[0])
        // The list's text is the assertion message and is shown if the first step differs.
        assertTrue(walk.toString(), walk[1].startsWith("Start on path heading "))
        val view = sheet(activity)!!.requireView()
        assertTrue(view.findViewById<TextView>(R.id.duration_summary).text.matches(Regex("\\d+ min")))
        assertEquals(1, routeLines(activity).size)

        // Tab 3 selects the transit mode, which is confirmed by the board rows and the three route
        // lines.
        view.findViewById<TabLayout>(R.id.directions_mode).getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val transit = steps(activity)
        // A transit summary row joined with its board instruction contains both ",  (" and " Board
        // at ".
        assertTrue(transit.toString(), transit.any { it.contains(",  (") && it.contains(" Board at ") })
        // walk to the stop, ride, walk from the stop
        assertEquals(3, routeLines(activity).size)
    }

    @Test
    fun withoutANetworkNoRouteIsAsked_andWithoutALocationTheRouteComesWithTheFirstFix() {
        val activity = started()
        val button = placeDirectionsButton(activity)
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The active network is saved here and restored after the dialog, once the offline case
        // has been checked.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        assertEquals("No Network Connection", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        // The sheet stays on the place details, so no route was asked for.
        assertTrue(sheet(activity) is PlaceDetailsFragment)

        // online again, but no fix yet: no route until the first fix arrives
        dialog.dismiss()
        shadowOf(connectivity).setActiveNetworkInfo(network)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The device is online now, but with no fix the route waits: the sheet stays on the place
        // details and no route line is drawn.
        assertTrue(sheet(activity).toString(), sheet(activity) is PlaceDetailsFragment)
        assertTrue(routeLines(activity).isEmpty())
        // simulateLocation delivers the fix to the registered location listeners, which must then
        // plan the route and switch the sheet.
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 36.0035; longitude = -78.9370; time = System.currentTimeMillis() })
        idleUntil("the route") { sheet(activity) is RouteInstructionsFragment && routeLines(activity).size == 1 }
    }

    /** The planner finds no itinerary (walk), the connection is cut (car), its legs have no steps (bicycle). */
    @Test
    fun noRouteOrACutConnectionShowsNoRouteFound_andLegsWithoutStepsShowTheRoute() {
        locate(36.0035, -78.9370)
        // In "none" mode the planner returns no itinerary for the first request, which is the
        // walking one.
        StubServer.setPlanMode("none")
        val activity = directionsToPerkins()
        idleUntil("the route sheet") { sheet(activity) is RouteInstructionsFragment }
        val view = sheet(activity)!!.requireView()
        val tabs = view.findViewById<TabLayout>(R.id.directions_mode)
        // Tab 0 is already selected from the first request, so only tab 1 is selected here, and in
        // "fail" mode its request fails. Both passes must show No Route Found and hide the
        // progress bar.
        for ((mode, tab) in listOf("none" to 0, "fail" to 1)) {
            StubServer.setPlanMode(mode)
            if (tab > 0) tabs.getTabAt(tab)!!.select()
            idleUntil("no route found ($mode)") { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing == true }
            assertEquals("No Route Found", shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).title)
            assertEquals(View.GONE, view.findViewById<View>(R.id.route_progressbar).visibility)
            // Dismissing the dialog makes the next pass wait for a new one rather than see this
            // one still showing.
            ShadowDialog.getLatestDialog().dismiss()
        }
        // Legs without steps must give an empty step list, yet still a duration and one route
        // line.
        StubServer.setPlanMode("nosteps")
        tabs.getTabAt(2)!!.select()
        assertEquals(emptyList<String>(), steps(activity))
        assertTrue(view.findViewById<TextView>(R.id.duration_summary).text.matches(Regex("\\d+ min")))
        assertEquals(1, routeLines(activity).size)
    }
}
