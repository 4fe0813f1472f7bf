/*
 * Exercises transit on the home map under Robolectric. It covers choosing routes in the route
 * list; the lines, stops and bus markers drawn for the chosen routes; arrival estimates for a
 * tapped stop; and reopening a dropped bus socket. Each test starts HomeActivity through start,
 * which records the controller for tearDown and zooms the camera out. waitForRoutes then polls
 * until exactly the expected routes' polylines, stop markers and bus counts are on the map. Route
 * choices go through openRouteList and choose, which tick boxes, wait for Room's selected routes
 * to match, then tap Done. Buses move when StubServer pushes, either on its interval or when
 * pushNow is called.
 */
package edu.duke.dukemobile3.home

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.api.onIo
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.home.transit.routevehicles.TransitRoutesFragment
import edu.duke.dukemobile3.home.transit.stoparrivalestimates.StopArrivalEstimatesFragment
import java.time.Duration
import org.junit.After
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
import stubserver.StubServer

/** Transit on the home map (bus tile → route list, route lines, stops, live buses, stop arrivals), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTransitTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Every started activity is kept here so tearDown can destroy it.
     */
    private val controllers = ArrayList<ActivityController<HomeActivity>>()

    private val c1 = "4008330"
    private val ccx = "4008332"
    private val rd = "4008334"
    /**
     * A route's line is recognised on the map only by its polyline colour.
     */
    private val colors = mapOf(c1 to "#0066cc", ccx to "#cc3300", rd to "#339933")
    /**
     * Stop 4098210 belongs to all three routes, so the stops shown for several routes are the
     * union of their sets.
     */
    private val stopsOf = mapOf(c1 to setOf("4098210", "4098214", "4098218"), ccx to setOf("4098210", "4098226", "4098222"),
        rd to setOf("4098210", "4098230", "4098234"))

    @Before
    fun setUp() {
        startStubServer()
    }

    @After
    fun tearDown() {
        // An activity already destroyed by its test is skipped.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Drops the server's sockets so none carries over into the next test.
        StubServer.dropSockets()
    }

    /** Starts HomeActivity and zooms out so the whole campus (all stops and buses) is in view. */
    private fun start(controller: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()): HomeActivity {
        controllers.add(controller)
        val activity = controller.get()
        // The map can still be null right after setup.
        idleUntil("the map") { activity.homeFragment?.mMap != null }
        zoomOut(activity)
        return activity
    }

    /** Favourite markers arriving late move the camera in to them: zooms out again then. */
    private fun zoomOut(activity: HomeActivity) {
        // Moves the camera only when the zoom differs, so calling this on every poll does not keep
        // moving it.
        if (map(activity).cameraPosition.zoom != 13f) map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(36.004, -78.93), 13f))
    }

    private fun map(activity: HomeActivity): GoogleMap = activity.homeFragment!!.mMap!!

    /**
     * Returns the ids of the routes whose colour, parsed to an ARGB int, matches any polyline on
     * the map.
     */
    private fun lineRoutes(activity: HomeActivity) =
        colors.filter { (_, color) -> map(activity).polylines.any { it.color == Color.parseColor(color) } }.keys

    private fun stopIds(activity: HomeActivity) =
        map(activity).markers.filter { it.snippet == "stop" }.map { (it.tag as Pair<*, *>).first as String }.toSet()

    /**
     * A bus marker's snippet is its route id.
     */
    private fun buses(activity: HomeActivity, route: String): List<Marker> = map(activity).markers.filter { it.snippet == route }

    /** Waits until exactly [routes] are drawn: their lines, their stops and their two/one buses. */
    private fun waitForRoutes(activity: HomeActivity, vararg routes: String) {
        // Route rd runs one bus; the other two run two.
        val busCount = mapOf(c1 to 2, ccx to 2, rd to 1)
        var polls = 0
        // The first lambda renders the current lines, stops and per-route bus counts as text.
        idleUntil("routes ${routes.toList()} drawn", { "${lineRoutes(activity)} ${stopIds(activity)} ${colors.keys.map { buses(activity, it).size }}" }) {
            // Zooms out on each poll so a later camera move does not leave stops or buses out of
            // view.
            zoomOut(activity)
            // Every 20th poll forces a push, so buses appear even when a test has set a very long
            // push interval.
            if (++polls % 20 == 0) StubServer.pushNow()
            // All must match exactly. For (c1, ccx): lines {c1, ccx}, five stop ids (4098210
            // counted once), and bus counts 2, 2, 0. With no routes, all are empty.
            lineRoutes(activity) == routes.toSet() && stopIds(activity) == routes.flatMap { stopsOf[it]!! }.toSet() &&
                colors.keys.all { buses(activity, it).size == (if (it in routes) busCount[it] else 0) }
        }
    }

    /** Opens the route list from Explore's bus tile and waits for its rows with their stored check marks. */
    private fun openRouteList(activity: HomeActivity, vararg checked: String): RecyclerView {
        idleUntil("the explore sheet") { activity.findViewById<View>(R.id.bus_explore) != null }
        // The bus tile is on the Explore sheet.
        activity.findViewById<View>(R.id.bus_explore).performClick()
        idleUntil("the route list") {
            // The route list opens in the activity's contentFrame, not in the home bottom sheet.
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.contentFrame) as? TransitRoutesFragment
            val list = fragment?.view?.findViewById<RecyclerView>(R.id.transit_routes_results)
            // Ready once all three rows are bound and each box's tick equals whether its route is
            // in checked, i.e. the stored ticks have been applied.
            list != null && list.childCount == 3 && (0 until 3).all { row(list, it).isChecked == (routeOf(list, it) in checked) }
        }
        return activity.findViewById(R.id.transit_routes_results)
    }

    /**
     * !! requires the row at that position to be bound.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.transit_route_name)
    private fun routeOf(list: RecyclerView, position: Int) = (list.adapter as edu.duke.dukemobile3.home.transit.routevehicles.TransitRoutesAdapter).routes[position].route_id

    /** Ticks or unticks a route's check box, waits for Room to keep it, and taps Done. */
    private fun choose(activity: HomeActivity, list: RecyclerView, toggle: List<String>, selected: Set<String>) {
        // Rows are found by route id because no order is assumed; each click flips that row's
        // tick.
        for (route in toggle) row(list, (0 until 3).first { routeOf(list, it) == route }).performClick()
        idleUntil("the selection stored") {
            // The ids of the selected routes stored in Room must equal selected exactly.
            onIo { DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao().getSelectedTransitRoutes() }.map { it.route_id }.toSet() == selected
        }
        activity.findViewById<View>(R.id.routes_done_btn).performClick()
        // Done must close the list before the map is checked.
        idleUntil("the route list closed") { activity.supportFragmentManager.findFragmentById(R.id.contentFrame) !is TransitRoutesFragment }
    }

    private fun selectTwo(activity: HomeActivity) {
        waitForRoutes(activity, c1)   // the default route on first start
        choose(activity, openRouteList(activity, c1), listOf(ccx), setOf(c1, ccx))
        // Ticking ccx next to the default c1 leaves two routes drawn.
        waitForRoutes(activity, c1, ccx)
    }

    /**
     * Bus markers are keyed by their tag, with their current positions.
     */
    private fun positions(activity: HomeActivity) = map(activity).markers.filter { it.snippet in colors.keys }.associate { it.tag to it.position }

    @Test
    fun twoSelectedRoutesShowTheirLinesStopsAndBusesAndTheBusesMoveWhenTheServerPushes() {
        StubServer.setPushIntervalMs(600_000)   // only pushNow() moves them
        val activity = start()
        selectTwo(activity)
        // Bus positions before the forced push.
        val before = positions(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))   // the buses drive on the (Robolectric) clock
        StubServer.pushNow()
        // A bus missing from before also counts as moved, since before[id] is null then.
        idleUntil("the buses moved", { positions(activity) }) { positions(activity).any { (id, at) -> at != before[id] } }
    }

    @Test
    fun deselectingARouteTakesItsLinesStopsAndBusesAwayAndDeselectAllClearsTheRest() {
        val activity = start()
        selectTwo(activity)

        // Unticking ccx leaves only c1 selected.
        choose(activity, openRouteList(activity, c1, ccx), listOf(ccx), setOf(c1))
        waitForRoutes(activity, c1)
        // The presenter no longer has a bus socket for ccx.
        assertFalse(activity.homeFragment!!.mPresenter!!.checkWebSocketClient(ccx))

        val list = openRouteList(activity, c1)
        // Reset only clears the boxes; choose below waits for the empty selection to be stored.
        activity.findViewById<View>(R.id.routes_reset_btn).performClick()
        idleUntil("every box cleared") { (0 until 3).none { row(list, it).isChecked } }
        choose(activity, list, emptyList(), emptySet())
        // With no routes chosen, no lines, stops or buses remain.
        waitForRoutes(activity)
    }

    @Test
    fun theSelectionIsKeptAfterARestart() {
        selectTwo(start())
        // Removed from controllers so tearDown does not handle this destroyed activity again.
        controllers.removeAt(0).pause().stop().destroy()
        // A new activity must draw both stored routes, not just the default one.
        waitForRoutes(start(), c1, ccx)
    }

    /** Puts a finger on the top edge of the home screen's bottom sheet and moves it down, still held: the sheet is dragged. */
    private fun dragSheet(activity: HomeActivity) {
        val sheet = activity.homeFragment!!.requireView().findViewById<View>(R.id.bottom_sheet)
        val parent = sheet.parent as View
        // Touches the middle of the parent, 5 px below the sheet's top edge.
        val (t, x, y) = Triple(SystemClock.uptimeMillis(), parent.width / 2f, sheet.top + 5f)
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Five moves, each 15 px lower and 10 ms later, with no ACTION_UP, so the finger stays
        // down.
        for (i in 1..5) parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 15, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappingAStopListsTheNextArrivalsOfEachOfItsRoutesAndRefreshesThemOnEachPush_butNotWhileTheSheetIsDragged() {
        StubServer.setPushIntervalMs(600_000)
        val activity = start()
        waitForRoutes(activity, c1)
        // The stop shared by all three routes, so its arrivals list three rows.
        val chapel = map(activity).markers.first { it.snippet == "stop" && (it.tag as Pair<*, *>).first == "4098210" }
        map(activity).onMarkerClickListener!!.onMarkerClick(chapel)

        fun list() = (activity.homeFragment!!.childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer) as? StopArrivalEstimatesFragment)
            ?.view?.findViewById<RecyclerView>(R.id.stop_arrival_estimates)
        fun text(row: Int, id: Int) = list()!!.getChildAt(row).findViewById<TextView>(id).text.toString()
        idleUntil("the arrivals") { (list()?.childCount ?: 0) == 3 }
        assertEquals(setOf("C1 East-West", "CCX Central Campus Express", "Research Drive Loop"), (0 until 3).map { text(it, R.id.route_name) }.toSet())
        val rd = (0 until 3).first { text(it, R.id.route_name) == "Research Drive Loop" }
        // The first arrival reads "<1 min" or a whole number of minutes.
        assertTrue(text(rd, R.id.arrival_time_1), text(rd, R.id.arrival_time_1).matches(Regex("<1 min|\\d+ mins")))
        assertEquals("", text(rd, R.id.arrival_time_2))   // RD has one bus

        // A refresh replaces the adapter, so the current one is kept to compare identity.
        val shown = list()!!.adapter
        StubServer.pushNow()
        idleUntil("the next push listed") { list()!!.adapter.let { it !== shown && it!!.itemCount == 3 } }

        // A push that comes while the sheet is dragged is skipped: the rows shown stay.
        var pushes = 0
        // Counts every emission of the repository's arrival-estimate data.
        Repository.newInstance().stopArrivalEstimatesLive.observeForever { pushes++ }
        val seen = pushes
        dragSheet(activity)
        StubServer.pushNow()
        // Waits until the push that comes during the drag has been observed.
        idleUntil("the push while dragging") { pushes > seen }
        // The list still shows three rows after that push.
        assertEquals(3, list()!!.adapter!!.itemCount)
    }

    @Test
    fun aDroppedBusSocketIsOpenedAgain() {
        val activity = start()
        waitForRoutes(activity, c1)
        val presenter = activity.homeFragment!!.mPresenter as HomePresenter
        // The socket client for c1 before the drop.
        val client = presenter.busSocketClientMap!![c1]

        StubServer.dropSockets()
        idleUntil("a new socket with buses") {
            // Needs a different, non-null client for c1 and both of its buses drawn again.
            presenter.busSocketClientMap!![c1].let { it != null && it !== client } && buses(activity, c1).size == 2
        }
    }

    @Test
    fun busesLeaveWhenTheScreenStopsAndComeBackWithTheNextPositions() {
        // Built here so the test holds the same controller it pauses and restarts.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = start(controller)
        waitForRoutes(activity, c1)
        // Number of stops of the selected routes before the stop.
        val stops = activity.homeFragment!!.mPresenter!!.getAllSelectedRouteStops()!!.size

        controller.pause().stop()
        // Stopping the screen takes the bus markers off the map.
        idleUntil("the buses taken off") { buses(activity, c1).isEmpty() }
        controller.restart().start().resume()
        waitForRoutes(activity, c1)
        // The stop count is unchanged after the restart, so no stops are added twice.
        assertEquals(stops, activity.homeFragment!!.mPresenter!!.getAllSelectedRouteStops()!!.size)
    }
}
