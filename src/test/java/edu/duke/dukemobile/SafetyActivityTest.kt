/*
 * Robolectric tests of the safety screen, with StubServer started before and reset after each
 * test. cards waits until the alert feed has added cards to emergencies_layout, then flattens each
 * card into its TextView texts, depth first. Assertions can therefore index texts by their
 * position inside a card. Tests cover one card per alert, empty and failing feeds chosen with
 * setFeedMode, the date format under a French locale, and the intents the contact rows start.
 */
package edu.duke.dukemobile

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SafetyActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.start()
    }

    @After
    fun resetServer() {
        StubServer.reset()
    }

    // As HomePresenter.navToActivity starts it.
    private fun openSafety() =
        Robolectric.buildActivity(SafetyActivity::class.java, Intent(app, SafetyActivity::class.java)).setup().get()

    /** The texts of each card added to emergencies_layout, once the feed has been handled. */
    private fun cards(activity: SafetyActivity): List<List<String>> {
        val alerts = activity.requireViewById<LinearLayout>(R.id.emergencies_layout)
        // The condition is at least one child, so cards added after it is met are not counted.
        waitFor { alerts.childCount > 0 }
        return (0 until alerts.childCount).map { texts(alerts.getChildAt(it)) }
    }

    /**
     * Walks children in order, depth first; views that are neither TextViews nor groups, such as
     * images, add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsOneCardPerAlert() {
        val cards = cards(openSafety())
        assertEquals(3, cards.size)
        // The first card holds three texts in order: date, headline and link, with their spaces
        // kept.
        assertEquals(listOf(" 12/12/2026: ", "Campus operating on normal schedule", " Read more »"), cards[0])
        assertEquals("Winter weather advisory for Friday", cards[1][1])
        assertEquals("Test of the outdoor warning sirens", cards[2][1])
    }

    @Test
    fun anEmptyFeedShowsTheAllClearCardAndAFailingOneTheErrorCard() {
        // Each feed mode is set before its own activity opens. An empty feed must give exactly one
        // card holding one text.
        StubServer.setFeedMode("empty")
        assertEquals(listOf(listOf(app.getString(R.string.all_clear_txt))), cards(openSafety()))

        StubServer.setFeedMode("fail")
        assertEquals(app.getString(R.string.alert_error_txt), cards(openSafety()).single()[0])
    }

    /**
     * Under a French locale the alert date keeps the same month/day/year form and spacing as the
     * default locale.
     */
    @Test
    @Config(qualifiers = "fr")
    fun datesShowOnADeviceInAnotherLanguage() {
        assertEquals(" 12/12/2026: ", cards(openSafety())[0][0])
    }

    @Test
    fun contactRowsDialEmailAndOpenPages() {
        val safety = openSafety()
        fun tap(row: Int): Intent {
            safety.requireViewById<View>(row).performClick()
            return shadowOf(safety).nextStartedActivity
        }
        // Contact rows only open the dialer with ACTION_DIAL and never place a call.
        val police = tap(R.id.call_duke_police_row)
        assertEquals(Intent.ACTION_DIAL, police.action)
        assertEquals(Uri.parse("tel:+1-555-010-0100"), police.data)
        assertEquals(Uri.parse("tel:911"), tap(R.id.call_duke_911_row).data)

        val email = tap(R.id.email_row)
        assertEquals(Intent.ACTION_SEND, email.action)
        // EXTRA_EMAIL is read as a string array of recipients.
        assertArrayEquals(arrayOf("safety@mc.university.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))

        // LiveSafe isn't installed: its store page opens instead.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.livesafe.activities"), tap(R.id.live_safe_row).data)
        // The report row opens its web page as a view of the URL.
        assertEquals(Uri.parse("https://www.safety.university.example/report-safety-issue-or-concern"), tap(R.id.submit_report_row).data)
    }
}
