/*
 * Tests GivingActivity's fund list, search, fund picker sheet and give button under Robolectric.
 * The Google Pay result comes from PaymentsClient.setPaymentDataForTest and the server's verdict
 * from StubServer.setPaymentAccepts, and setUp resets both so each test chooses its own. The
 * helpers work on views by id and wait with waitFor or short looper idles. give picks "Annual
 * Fund" whenever no fund has been chosen yet, so a second give in the same test keeps the fund
 * from the first.
 */
package edu.duke.giving_to_duke.ui.give

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import edu.duke.dukemobile.waitFor
import edu.duke.giving_to_duke.R
import edu.duke.giving_to_duke.ui.thanks.ThankYouActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GivingActivityTest {
    /**
     * These are the seven funds, in the order the full list shows them.
     */
    private val allFunds = listOf("Annual Fund", "Financial Aid", "Chapel Fund", "Library Fund", "Gardens Fund",
        "Athletics Scholarship Fund", "Engineering Annual Fund")

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // With null there is no payment data, so a give is not paid unless a test sets data.
        PaymentsClient.setPaymentDataForTest(null)
    }

    @Test
    fun fundListLoads() {
        val activity = startGiving()
        waitFor("the fund list") { shownFunds(activity) == allFunds }
    }

    @Test
    fun searchNarrowsTheList() {
        val activity = startGiving()
        waitFor("the fund list") { shownFunds(activity) == allFunds }
        activity.view<EditText>(R.id.fund_search_et).setText("Annual Fund")
        // "Annual Fund" matches the two names that contain it.
        waitFor("the search results") { shownFunds(activity) == listOf("Annual Fund", "Engineering Annual Fund") }
    }

    @Test
    fun pickingAFundFillsTheFieldAndHidesTheSheet() {
        val activity = startGiving()
        pickFund(activity, "Chapel Fund")
        assertEquals("Chapel Fund", activity.view<EditText>(R.id.selected_fund_et).text.toString())
        val sheet = BottomSheetBehavior.from(activity.view<View>(R.id.fund_search_sheet))
        // Hiding is a state change of the sheet that is not immediate, so the test waits for
        // STATE_HIDDEN.
        waitFor("the sheet to hide") { sheet.state == BottomSheetBehavior.STATE_HIDDEN }
    }

    @Test
    fun unpaidGooglePaySubmitsNothing() {
        StubServer.setPaymentAccepts(true)
        val activity = startGiving()
        give(activity, "25")
        // Twenty-five rounds of 20 ms of real time plus 20 ms of looper time give background work
        // a chance to start something before the checks.
        repeat(25) { Thread.sleep(20); idle() }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun paidGiftOpensTheThankYouScreen() {
        PaymentsClient.setPaymentDataForTest(PAYMENT_DATA)
        StubServer.setPaymentAccepts(true)
        val activity = startGiving()
        give(activity, "25.00")
        var started: Intent? = null
        // nextStartedActivity removes the Intent it returns, so the Intent is kept in started when
        // it appears.
        waitFor("the thank-you screen") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(ThankYouActivity::class.java.name, started!!.component!!.className)
        val thanks = Robolectric.buildActivity(ThankYouActivity::class.java, started).setup().get()
        assertEquals(activity.getString(R.string.giving_thank_you), thanks.view<TextView>(R.id.thank_you_tv).text.toString())
    }

    @Test
    fun declinedPaymentOrEmptyAmountShowsTheFailure() {
        PaymentsClient.setPaymentDataForTest(PAYMENT_DATA)
        val activity = startGiving()
        give(activity, "25")
        // The server has not been told to accept, so the payment is declined; null as previous
        // lets any showing dialog count.
        val declined = waitForFailureDialog(null)
        declined.dismiss()

        StubServer.setPaymentAccepts(true)
        // The server now accepts, but the empty amount must still show the failure.
        give(activity, "")
        // Passing the declined dialog keeps it from being taken for the new one.
        waitForFailureDialog(declined)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    // Started as the main menu starts it: an Intent for GivingActivity with no extras.
    private fun startGiving(): GivingActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GivingActivity::class.java)
        // This builds the activity from an Intent with no extras.
        return Robolectric.buildActivity(GivingActivity::class.java, intent).setup().get()
    }

    private fun pickFund(activity: GivingActivity, name: String) {
        // Tapping the fund field opens the search sheet.
        activity.view<EditText>(R.id.selected_fund_et).performClick()
        val sheet = BottomSheetBehavior.from(activity.view<View>(R.id.fund_search_sheet))
        waitFor("the fund search sheet") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        val list = activity.view<RecyclerView>(R.id.funds_rv)
        // The fund's row may not be attached yet, so the test waits for it to appear.
        waitFor("the fund $name") { rowOf(list, name) != null }
        rowOf(list, name)!!.performClick()
        idle()
    }

    private fun give(activity: GivingActivity, amount: String) {
        if (activity.view<EditText>(R.id.selected_fund_et).text.isEmpty()) pickFund(activity, "Annual Fund")
        activity.view<EditText>(R.id.amount_et).setText(amount)
        activity.view<View>(R.id.give_btn).performClick()
        idle()
    }

    private fun waitForFailureDialog(previous: Dialog?): Dialog {
        // The !== check compares identity, so only a different dialog, and one that is showing,
        // counts.
        waitFor("the failure dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== previous && it.isShowing } }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(dialog.context.getString(R.string.giving_payment_failed),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog
    }

    /**
     * Only rows attached to the list are searched, so the result is null for a fund not laid out.
     */
    private fun rowOf(list: RecyclerView, name: String) =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.fund_desc)!!.text.toString() == name }

    // The funds the list holds, each as its row shows it.
    private fun shownFunds(activity: GivingActivity): List<String> {
        val list = activity.view<RecyclerView>(R.id.funds_rv)
        // Empty until the adapter is set.
        val adapter = list.adapter ?: return emptyList()
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.fund_desc)!!.text.toString()
        }
    }

    /**
     * The !! throws if the layout has no view with this id.
     */
    private inline fun <reified T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    /**
     * This advances the looper's clock by 20 ms and runs the tasks due by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    companion object {
        // Google Pay's answer for a Visa card with its billing address and e-mail.
        private const val PAYMENT_DATA = """{"apiVersion":2,"apiVersionMinor":0,"email":"donor@example.com",
            "paymentMethodData":{"type":"CARD","info":{"cardNetwork":"VISA","cardDetails":"1111",
            "billingAddress":{"name":"Ann Lee","address1":"1 Main St","locality":"Durham","administrativeArea":"NC",
            "postalCode":"27708","countryCode":"US"}},
            "tokenizationData":{"type":"PAYMENT_GATEWAY","token":"{\"signature\":\"s\",\"signedMessage\":\"m\"}"}}}"""
    }
}
