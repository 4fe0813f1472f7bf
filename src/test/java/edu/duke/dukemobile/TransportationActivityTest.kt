/*
 * Starts TransportationActivity with the same extra the home screen passes, taps its two rows and
 * checks that each tap starts a view intent for that row's web page. Robolectric records started
 * activities instead of launching them, so the test reads each tap's intent back with
 * nextStartedActivity.
 */
package edu.duke.dukemobile

import android.content.Intent
import android.net.Uri
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransportationActivityTest {
    @Test
    fun rowsOpenTheirPages() {
        val app = RuntimeEnvironment.getApplication()
        // As HomePresenter.navToActivity starts it.
        val intent = Intent(app, TransportationActivity::class.java).putExtra("method", "TRANSPORTATION")
        // setup() runs create, start and resume, so the rows are inflated and have their click
        // listeners before they are tapped.
        val activity = Robolectric.buildActivity(TransportationActivity::class.java, intent).setup().get()
        // nextStartedActivity removes the oldest recorded intent, so each call returns the intent
        // started by its own click.
        fun tap(row: Int): Intent {
            activity.requireViewById<View>(row).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        val transloc = tap(R.id.transloc_row)
        assertEquals(Intent.ACTION_VIEW, transloc.action)
        assertEquals(Uri.parse("https://duke.transloc.com/"), transloc.data)
        assertEquals(Uri.parse("https://duke.ridecell.com/"), tap(R.id.van_request_row).data)
    }
}
