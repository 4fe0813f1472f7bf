/*
 * Opens FeedbackActivity the way a user would, through the home screen's options menu, then checks
 * its version label and the intent each row starts. Robolectric records started intents instead of
 * launching them. Each step therefore reads nextStartedActivity, and the feedback screen is built
 * by hand from the recorded intent.
 */
package edu.duke.dukemobile3.feedback

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.home.closeHomes
import edu.duke.dukemobile3.home.startHome
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feedback screen, opened from the home screen's options menu, and its three rows. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @Before
    fun setUp() {
        startStubServer()
    }

    @After
    fun tearDown() = closeHomes()

    /** The home screen's "Feedback" menu item, and the screen it starts. */
    private fun openFeedback(): FeedbackActivity {
        val home = startHome()
        // performIdentifierAction fires the menu item as a tap would, through the support action
        // bar's menu.
        home.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.performIdentifierAction(R.id.menu_feedback, 0)
        val intent = shadowOf(home).nextStartedActivity
        // Checks that the menu item targets FeedbackActivity before the screen is started from
        // that same intent.
        assertEquals(FeedbackActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    private fun tap(activity: FeedbackActivity, row: Int): Intent {
        activity.findViewById<View>(row).performClick()
        // Idling runs any work the click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun feedbackOpensFromTheHomeMenu() {
        val activity = openFeedback()
        assertEquals("About Duke Mobile - Version #7.4.4", activity.findViewById<TextView>(R.id.about_tv).text.toString())
    }

    @Test
    fun eachRowStartsItsPageOrTheEmail() {
        val activity = openFeedback()
        val faq = tap(activity, R.id.faq_tv)
        assertEquals(Intent.ACTION_VIEW, faq.action)
        assertEquals("https://support.campusapp.example/help/articles/app-setup-features", faq.dataString)
        assertEquals("https://support.campusapp.example/applications/mobile-app", tap(activity, R.id.about_tv).dataString)
        // The email row starts ACTION_SEND with the recipient in EXTRA_EMAIL as a string array.
        val email = tap(activity, R.id.email_feedback)
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals(listOf("feedback@campusapp.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }
}
