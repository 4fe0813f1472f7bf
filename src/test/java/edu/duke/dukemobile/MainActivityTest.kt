/*
 * Robolectric tests of the main screen, with StubServer started before each test. openMain finds
 * MainActivity through the manifest's launcher entry and starts it the way a launcher would. One
 * test checks the alert counter and what each tile opens. The other takes the network away before
 * the screen is created, then checks the dialog and that tiles start nothing until the network is
 * back.
 */
package edu.duke.dukemobile

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.start()
    }

    /** Opens the module's main screen from its launcher entry in the manifest. */
    private fun openMain(): MainActivity {
        // single throws unless exactly one launcher entry in this package names MainActivity.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(launcher, 0)
            .map { it.activityInfo.name }.single { it == MainActivity::class.java.name }
        return Robolectric.buildActivity(MainActivity::class.java, Intent(launcher).setClassName(app, entry)).setup().get()
    }

    @Test
    fun showsTheAlertCountAndOpensTheScreensAndPagesOfItsTiles() {
        val main = openMain()
        val counter = main.requireViewById<TextView>(R.id.alert_counter)
        // The counter is filled after setup, so it is read once it has text; "3" is the alert
        // count the stub serves.
        waitFor { counter.text.isNotEmpty() }
        assertEquals("3", counter.text.toString())

        // nextStartedActivity is null when a click starts nothing, and returning that as a
        // non-null Intent throws, so a dead tile fails here.
        fun tap(tile: Int): Intent {
            main.requireViewById<View>(tile).performClick()
            return shadowOf(main).nextStartedActivity
        }
        val screens = mapOf(
            R.id.directory to DirectoryActivity::class.java, R.id.places to PlacesActivity::class.java,
            R.id.safety to SafetyActivity::class.java, R.id.social to SocialMediaActivity::class.java,
            R.id.transportation to TransportationActivity::class.java)
        for ((tile, screen) in screens) {
            assertEquals(screen.name, tap(tile).component!!.className)
        }
        // The library tile opens a web page, so its intent is checked by data rather than
        // component.
        assertEquals(Uri.parse("https://library.duke.edu/"), tap(R.id.library).data)
    }

    @Test
    fun withoutNetworkTheDialogShowsAndTilesStayPutUntilItIsBack() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is kept so it can be restored later in the test.
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // Cleared before the activity is built, so its creation already sees no network.
        connectivity.setActiveNetworkInfo(null)
        val main = openMain()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("No Network Connection", dialog.requireViewById<TextView>(android.R.id.message).text.toString())

        main.requireViewById<View>(R.id.directory).performClick()
        // While offline a tile click starts nothing.
        assertNull(shadowOf(main).nextStartedActivity)

        // Restoring the network is enough for the same tile to start the directory, so
        // connectivity is checked on each click.
        connectivity.setActiveNetworkInfo(online)
        main.requireViewById<View>(R.id.directory).performClick()
        assertEquals(DirectoryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
