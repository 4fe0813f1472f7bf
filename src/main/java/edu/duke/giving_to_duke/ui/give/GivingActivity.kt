/*
 * Wires the giving screen to a view model built on the shared repository and network sources, and
 * to a Google Pay client in the test environment. Each edit of the search field sends a query to
 * the view model. The full fund list and each search answer both replace the bottom sheet's
 * adapter. The give button sends a payment request built from the amount text. onActivityResult
 * adds the chosen fund and amount to the returned payment data and submits it. The searching and
 * paying flags decide which LiveData values this screen acts on.
 */
package edu.duke.giving_to_duke.ui.give

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.android.material.bottomsheet.BottomSheetBehavior
import edu.duke.giving_to_duke.AppExecutors
import edu.duke.giving_to_duke.R
import edu.duke.giving_to_duke.data.DukeFund
import edu.duke.giving_to_duke.data.Repository
import edu.duke.giving_to_duke.data.network.FundCodeNetworkDataSource
import edu.duke.giving_to_duke.data.network.GiftPaymentNetworkDataSource
import edu.duke.giving_to_duke.databinding.ActivityGivingBinding
import edu.duke.giving_to_duke.ui.thanks.ThankYouActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * The giving screen: a fund picked from the search bottom sheet, an amount, and a give button that gets the
 * payment data from Google Pay and submits it with the fund and amount. The payment status opens the thank-you
 * screen or shows the failure.
 */
class GivingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGivingBinding
    private lateinit var viewModel: GivingActivityViewModel
    private lateinit var fundSearchBottomSheetBehavior: BottomSheetBehavior<*>
    private lateinit var paymentsClient: PaymentsClient
    private var fundsAdapter: DukeFundsRecyclerAdapter? = null

    // The repository's LiveData outlive this screen and keep their last values, so only answers to this
    // screen's own searches and payments are acted on.
    private var searching = false
    private var paying = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_giving)

        // Each getInstance result has a nullable type; the !! makes onCreate throw on a null
        // rather than build a repository around it.
        val executors = AppExecutors.instance!!
        val fundCodeNetworkDataSource = FundCodeNetworkDataSource.getInstance(this, executors)!!
        val giftPaymentNetworkDataSource = GiftPaymentNetworkDataSource.getInstance(this, executors)!!
        val repository = Repository.getInstance(fundCodeNetworkDataSource, giftPaymentNetworkDataSource, executors)!!
        // The factory passes the shared repository to the view model's constructor.
        // ViewModelProvider calls create only when this activity holds no view model yet, so one
        // made before a configuration change is reused.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = GivingActivityViewModel(repository) as T
        }).get(GivingActivityViewModel::class.java)

        // The payments client talks to Google Pay's test environment, not the production one.
        paymentsClient = Wallet.getPaymentsClient(this,
            Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build())

        fundSearchBottomSheetBehavior = BottomSheetBehavior.from(binding.fundSearchSheet)
        // The fund sheet starts hidden and is expanded only by tapping the selected fund field.
        fundSearchBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        binding.selectedFundEt.setOnClickListener {
            fundSearchBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        binding.fundSearchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Set before every query, including one for an emptied field, so from the first
                // edit on the results observer shows search answers.
                searching = true
                viewModel.searchDukeFundCodes(s.toString())
            }
        })

        // The full fund list is shown whenever it arrives; no flag gates it.
        viewModel.dukeFundCodes.observe(this, Observer { funds -> showFunds(funds) })
        viewModel.dukeFundCodeSearchResults.observe(this, Observer { funds -> if (searching) showFunds(funds) })
        viewModel.paymentStatus.observe(this, Observer { status -> if (paying) onPaymentStatus(status) })

        binding.giveBtn.setOnClickListener { requestPayment() }
    }

    // The adapter never changes its list, so each list gets a new adapter.
    private fun showFunds(funds: List<DukeFund>) {
        // The newest adapter is kept because onActivityResult reads the chosen fund code from it.
        fundsAdapter = DukeFundsRecyclerAdapter(this, funds, fundSearchBottomSheetBehavior, binding.selectedFundEt)
        binding.fundsRv.adapter = fundsAdapter
    }

    // Asks Google Pay for the card and billing data; the answer comes in onActivityResult.
    private fun requestPayment() {
        // The amount text goes into the request as typed, so a field holding "25.00" becomes
        // totalPrice "25.00".
        val request = PaymentDataRequest.fromJson(paymentDataRequestJson(binding.amountEt.text.toString()).toString())
        // resolveTask shows the Google Pay sheet and reports back through onActivityResult under
        // the request code declared below.
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE)
    }

    /**
     * Builds a Google Pay API 2.0 request. It allows one card method on three networks with both
     * auth methods and a full billing address, tokenized for the named gateway. It sets a final
     * USD total of the given amount and asks for the payer's email.
     */
    private fun paymentDataRequestJson(amount: String): JSONObject {
        val cardPaymentMethod = JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", JSONArray().put("AMEX").put("MASTERCARD").put("VISA"))
                .put("billingAddressRequired", true)
                .put("billingAddressParameters", JSONObject().put("format", "FULL")))
            .put("tokenizationSpecification", JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", JSONObject()
                    .put("gateway", "cybersource")
                    .put("gatewayMerchantId", "YOUR_MERCHANT_ID")))
        return JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            .put("transactionInfo", JSONObject()
                .put("totalPrice", amount)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", "USD"))
            .put("emailRequired", true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After super has seen it, any result with another request code stops here.
        if (requestCode != LOAD_PAYMENT_DATA_REQUEST_CODE) return
        when (resultCode) {
            Activity.RESULT_OK -> {
                // A RESULT_OK with a null intent throws. Payment data that can't be read from the
                // intent ends the method with no submit and no message.
                val paymentData = PaymentData.getFromIntent(data!!) ?: return
                val paymentInfo = JSONObject(paymentData.toJson())
                paymentInfo.put("fundString", binding.selectedFundEt.text.toString())
                // The fund code is empty when no fund list has been shown yet, since fundsAdapter
                // is still null.
                paymentInfo.put("fundCode", fundsAdapter?.selectedFundCode ?: "")
                paymentInfo.put("grandTotalAmount", binding.amountEt.text.toString())
                // Set before the submit so the status observer acts on the answer to it.
                paying = true
                viewModel.submitPayment(paymentInfo.toString())
            }
            // The donor closed the payment sheet: nothing is submitted.
            Activity.RESULT_CANCELED -> {}
            // A Google Pay error shows the same dialog as a gift the server did not accept.
            AutoResolveHelper.RESULT_ERROR -> showPaymentFailed()
        }
    }

    private fun onPaymentStatus(status: String) {
        // Cleared first, so status values that arrive later are ignored until the next submit.
        paying = false
        // Only an exact match opens the thank-you screen; any other string shows the failure
        // dialog.
        if (status == PAYMENT_ACCEPTED) {
            startActivity(Intent(this, ThankYouActivity::class.java))
        } else {
            showPaymentFailed()
        }
    }

    private fun showPaymentFailed() {
        AlertDialog.Builder(this)
            .setMessage(R.string.giving_payment_failed)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out the Google Pay answer from other activity
         * results.
         */
        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
        // The payment server's "authorize" value for an accepted gift.
        private const val PAYMENT_ACCEPTED = "ACCEPT"
    }
}
