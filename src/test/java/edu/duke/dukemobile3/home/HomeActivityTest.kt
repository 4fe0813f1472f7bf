/*
 * Runs HomeActivity under Robolectric against the server from startStubServer and checks the
 * campus map, the answer to a denied location request, reloading on resume, and the drawer menu.
 * Map checks read the polygons and markers of homeFragment.mMap. Menu checks read
 * MenuAdapter.menuitems once the classic_menu_recycleview adapter is attached. The helpers
 * awaitExploreSheet, tapMenuRow, menuRow and idleUntil are used from the same package. The tests
 * treat tapMenuRow's result as the Intent a row started, or null when a row starts none. One test
 * checks that a menu order stored in Room is what a freshly built activity shows.
 */
package edu.duke.dukemobile3.home

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import edu.duke.dukemobile.DirectoryActivity
import edu.duke.dukemobile.PlacesActivity
import edu.duke.dukemobile.SafetyActivity
import edu.duke.dukemobile.TransportationActivity
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.onIo
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.data.BuildingMetadata
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.home.generalsearch.GeneralSearchFragment
import edu.duke.dukemobile3.home.mainmenu.MenuAdapter
import edu.duke.dukemobile3.utils.RecyclerViewtemTouchHelper
import edu.duke.giving_to_duke.ui.give.GivingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** HomeActivity as Android starts it, against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startStubServer()
    }

    private fun start(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /**
     * Both !! assertions throw if the home fragment or its map is not ready yet.
     */
    private fun map(activity: HomeActivity): GoogleMap = activity.homeFragment!!.mMap!!

    private fun menu(activity: HomeActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.classic_menu_recycleview)
        // The menu rows are filled in after startup; until the adapter is attached the list has
        // nothing to read.
        idleUntil("the menu rows") { list.adapter != null }
        return list
    }

    /**
     * Titles come back in adapter order, which is the order the drawer shows.
     */
    private fun titles(list: RecyclerView) = (list.adapter as MenuAdapter).menuitems.map { it.title }

    @Test
    fun mapShowsTheCampusBuildingsAndTheExploreSheet() {
        val activity = start().get()
        awaitExploreSheet(activity)
        // Each building polygon carries its BuildingMetadata as its tag; the test expects exactly
        // these six names.
        val names = map(activity).polygons.map { (it.tag as BuildingMetadata).name }.toSet()
        assertEquals(setOf("University Chapel", "Bryan Center", "Perkins Library", "West Union",
            "Fitzpatrick Center", "Gardens Visitor Center"), names)
        // Every building must be tappable and have at least three points, the fewest a closed
        // outline needs.
        assertTrue(map(activity).polygons.all { it.isClickable && it.points.size >= 3 })

        val target = map(activity).cameraPosition.target
        val distance = FloatArray(1)
        // distanceBetween writes the distance in metres into distance[0].
        Location.distanceBetween(target.latitude, target.longitude, 36.001661, -78.939783, distance)
        // The camera target must lie within 2 km of the given campus coordinate.
        assertTrue("camera ${distance[0]} m from campus", distance[0] < 2000)
        assertTrue(activity.homeFragment!!.childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer)!!.isVisible)
    }

    @Test
    fun aDeniedLocationPermissionIsNotReportedAsHeld() {
        val activity = start().get()
        awaitExploreSheet(activity)
        // The map asked for the location permissions on start; the user denies them.
        val request = shadowOf(activity).lastRequestedPermission
        // Every requested permission is answered DENIED, with one result per name.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertFalse(activity.hasLocationPermission())
    }

    @Test
    fun aResumeKeepsOneCopyOfEachBuildingAndFavourite() {
        val controller = start()
        val activity = controller.get()
        // Six polygons is the number of campus buildings; at least one marker shows the favourites
        // have started arriving.
        idleUntil("the buildings and favourites") { map(activity).polygons.size >= 6 && map(activity).markers.isNotEmpty() }
        // The favourites arrive after the buildings: count once nothing has been added for a second.
        var last = -1
        var stable = 0
        // stable counts consecutive polls whose total is unchanged, and any change resets it; e.g.
        // totals 6, 8, 8, 8 give stable 0, 0, 1, 2, so fifteen equal polls in a row are needed.
        idleUntil("the map to settle") {
            val now = map(activity).polygons.size + map(activity).markers.size
            if (now == last) stable++ else stable = 0
            last = now
            stable >= 15
        }
        // Snapshot of the building count before the resume.
        val polygons = map(activity).polygons.size
        // Buses and stops come and go with the clock and the visible region; the favourites are counted.
        val favourites = map(activity).markers.count { it.snippet == "favorite" }

        // A resume loads the initial data again; the progress bar hides when it has been drawn.
        controller.pause().stop().restart().start().resume()
        val progress = activity.homeFragment!!.requireView().findViewById<View>(R.id.progressBar)
        // Waiting for the progress bar to hide ensures the reload has been drawn before counting.
        idleUntil("the reload") { progress.visibility == View.GONE }
        // Equal counts after the reload mean the resume replaced buildings and favourites instead
        // of drawing second copies.
        assertEquals(polygons, map(activity).polygons.size)
        assertEquals(favourites, map(activity).markers.count { it.snippet == "favorite" })
    }

    @Test
    fun theDrawerListsTheDefaultMenu() {
        val activity = start().get()
        val list = menu(activity)
        // The default menu has 24 rows.
        assertEquals(24, list.adapter!!.itemCount)
        assertEquals(listOf("HOME", "DUKE UNITED", "DIRECTORY", "PLACES", "SAFETY"), titles(list).take(5))
        assertEquals("FLYERS", titles(list).last())
    }

    @Test
    fun aUrlRowOpensItsPage() {
        val activity = start().get()
        // !! fails the test if the NEWS row starts nothing.
        val intent = tapMenuRow(activity, "NEWS")!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://today.duke.edu/"), intent.data)
    }

    @Test
    fun intentRowsOpenTheirScreens() {
        val activity = start().get()
        for ((title, screen) in listOf("DIRECTORY" to DirectoryActivity::class.java, "PLACES" to PlacesActivity::class.java,
                "SAFETY" to SafetyActivity::class.java, "TRANSPORTATION" to TransportationActivity::class.java,
                "GIVING" to GivingActivity::class.java)) {
            val intent = tapMenuRow(activity, title)
            // The title is the failure message, and a row that starts nothing gives a null class
            // name, so the failing row is named.
            assertEquals(title, screen.name, intent?.component?.className)
        }
        // The transportation screen is told which view to open through the "method" extra.
        assertEquals("TRANSPORTATION", tapMenuRow(activity, "TRANSPORTATION")!!.getStringExtra("method"))
    }

    @Test
    fun diningShowsEveryDiningPlace() {
        val activity = start().get()
        // A dining place already shown as a (default) favourite gets no second marker.
        awaitExploreSheet(activity)
        // DINING starts no activity; it changes the home screen instead.
        assertNull(tapMenuRow(activity, "DINING"))
        val fragment = activity.homeFragment!!
        val dining = listOf("Union Cafe", "Chapel Grill", "Library Coffee Bar")
        // The markers and the results list arrive separately.
        idleUntil("the dining places") {
            fragment.childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer) is GeneralSearchFragment &&
                map(activity).markers.count { it.icon?.resourceId in listOf(R.drawable.food_marker, R.drawable.food_marker_closed) } == 3 &&
                (fragment.view?.findViewById<RecyclerView>(R.id.generalResults)?.adapter as? SearchAdapter)?.data.orEmpty().containsAll(dining)
        }
    }

    @Test
    fun aDraggedRowKeepsItsPlaceAfterARestart() {
        val first = start()
        val list = menu(first.get())
        // The row at index 5 is moved up to index 2.
        val moved = titles(list)[5]
        // onMove is called directly with the view holders of the two rows, so no touch gesture is
        // needed.
        RecyclerViewtemTouchHelper(first.get(), list.adapter as MenuAdapter).onMove(list,
            list.getChildViewHolder(menuRow(first.get(), moved)), list.getChildViewHolder(menuRow(first.get(), titles(list)[2])))
        // The adapter reorders at once; storage is checked next.
        assertEquals(moved, titles(list)[2])
        idleUntil("the new order stored") {
            // Reads the stored rows through onIo until the one at index 2 is the moved row.
            onIo { DukeMobileRoomDatabase.getDatabase(context).mainMenuDao().getMenuRows() }.getOrNull(2)?.title == moved
        }
        first.pause().stop().destroy()

        // A new activity builds its menu from storage, so the moved row must still be third.
        val again = menu(start().get())
        assertEquals(moved, titles(again)[2])
    }

    @Test
    fun withoutNetworkFlyersShowsTheNoNetworkDialog() {
        val activity = start().get()
        // With no active network info, the device reports no connection.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // FLYERS starts no activity without a network; it shows a dialog instead.
        assertNull(tapMenuRow(activity, "FLYERS"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        // alertTitle is the AppCompat alert dialog's title view.
        assertEquals("No Network Connection", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
    }
}
