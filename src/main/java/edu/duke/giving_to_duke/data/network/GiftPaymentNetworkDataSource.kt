/*
 * Turns a payment data JSON string into an "authorize" request body, POSTs it on the networkIO
 * executor, and publishes the reply's "authorize" value through LiveData. If parsing fails in
 * createMobileTokenJson, the body sent is "{}". A "Network error" reply is posted as an empty
 * status. A null or empty reply, or a thrown exception, posts nothing.
 */
package edu.duke.giving_to_duke.data.network

import android.content.Context
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import edu.duke.giving_to_duke.AppExecutors
import edu.duke.giving_to_duke.utilities.NetworkUtils
import org.json.JSONObject

/*
Posts user's payment information to the gift payment API.
 */
class GiftPaymentNetworkDataSource(private val mContext: Context, private val mExecutors: AppExecutors){
    // The latest payment status
    private val mPaymentStatus = MutableLiveData<String>()

    /*
    Getter for the giftPaymentStatus
     */
    fun giftPaymentStatus(): LiveData<String> {
        return mPaymentStatus
    }

    /*
        Making http post request to the gift payment service
     */
    fun submitGiftPayment(mobileTokenData: String) {
        // The body is built on the network thread. Observers receive the status on the main thread
        // through postValue.
        mExecutors.networkIO().execute(object: Runnable {
            override fun run() {
                try {
                    // If no URL can be built, the task ends and nothing is posted.
                    val paymentUrl = NetworkUtils.buildMobileTokenSubmitUrl() ?: return

                    val paymentStatus = NetworkUtils.getResponseFromHttpUrlPost(paymentUrl, createMobileTokenJson(mobileTokenData))

                    if (paymentStatus == null || paymentStatus == "") {
                        return
                    }

                    // Example: the reply {"authorize":"X"} posts "X", and the reply "Network
                    // error" posts "".
                    var paymentStatusValue = ""
                    if (paymentStatus != "Network error") {
                        // If the reply is not JSON or has no "authorize" key, this throws. The
                        // catch below then drops it and posts nothing.
                        paymentStatusValue = JSONObject(paymentStatus).getString("authorize")
                    }

                    // Post value so observers will get it
                    mPaymentStatus.postValue(paymentStatusValue)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /*
        Create mobile payment data object
     */
    fun createMobileTokenJson(mobileTokenData: String): String {
        // "authorize" is put into this object only at the end. Any exception before that leaves it
        // empty, and the method returns "{}".
        var mobileTokenPostJson = JSONObject()
        try {
            // Get payment data object
            val paymentData = JSONObject(mobileTokenData)
            // The input must hold paymentMethodData.tokenizationData and paymentMethodData.info.
            // It must also have top-level email, fundString, fundCode and grandTotalAmount. A
            // missing key throws.
            var tokenizationData = paymentData.getJSONObject("paymentMethodData").getJSONObject("tokenizationData")
            var cardInfo = paymentData.getJSONObject("paymentMethodData").getJSONObject("info")

            // transform card network to code value
            var cardType = cardInfo.getString("cardNetwork")
            // Only MASTERCARD, VISA and AMEX are mapped to codes. Any other network, such as
            // "DISCOVER", is passed on unchanged.
            if (cardType != null ) {
                when (cardType) {
                   "MASTERCARD" -> cardType = "002"
                   "VISA" -> cardType = "001"
                   "AMEX" -> cardType = "003"
                }
            }
            var cardBillingInfo = cardInfo.getJSONObject("billingAddress")

            // Get billing data
            var jsonBillState = cardBillingInfo.getString("administrativeArea")
            var jsonBillCity = cardBillingInfo.getString("locality")
            var jsonBillPostalCode = cardBillingInfo.getString("postalCode")
            var jsonBillEmail = paymentData.getString("email")
            var jsonBilladdress1 = cardBillingInfo.getString("address1")
            var jsonBillCountry = cardBillingInfo.getString("countryCode")
            // The name is split on single spaces and trailing empty parts are dropped. "Ann Lee
            // Smith" gives first "Ann" and last "Smith", and the middle name is lost. "Cher" gives
            // "Cher" for both. An empty name leaves an empty array, so nameArray[0] throws and the
            // body becomes "{}".
            val nameArray = cardBillingInfo.getString("name").split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var jsonBillFirstName = nameArray[0]
            var jsonBillLastName = nameArray[nameArray.size - 1]

            // Get payment data
            var jsonPaymentFundString = paymentData.getString("fundString")
            var jsonPaymentFundCode = paymentData.getString("fundCode")
            var jsonPaymentGrandTotalAmount = paymentData.getString("grandTotalAmount")
            // get accepts a token stored either as a string or as an object. It is later parsed as
            // a JSONObject, so a token that is not object text throws.
            var jsonPaymentTokenData = tokenizationData.get("token")
            var jsonPaymentApiVersionMinor = paymentData.get("apiVersionMinor")

            // Using Base64 encoding format to transfer the tokenized data object
            var tokenJsonObject = JSONObject(jsonPaymentTokenData.toString())
            var decodedBytes = tokenJsonObject.toString().toByteArray(Charsets.UTF_8)
            // NO_WRAP produces one line with no newlines. For example, the 7-byte text {"a":1}
            // encodes to eyJhIjoxfQ==.
            var base64encoded = String(Base64.encode(decodedBytes, Base64.NO_WRAP), Charsets.UTF_8)


            var purchaseObject = JSONObject()
            var totalsObject = JSONObject()

            var authorizeObject = JSONObject()

            var billToObject = JSONObject()


            // The amount is copied as the string it was read as, with a fixed currency.
            totalsObject.put("currency", "USD")
            totalsObject.put("grandTotalAmount", jsonPaymentGrandTotalAmount)


            authorizeObject.put("paymentSolution", "012")
            authorizeObject.put("fundCode", jsonPaymentFundCode)
            authorizeObject.put("fundString", jsonPaymentFundString)
            authorizeObject.put("purchaseTotals", totalsObject)
            authorizeObject.put("cardType", cardType)

            billToObject.put("state", jsonBillState)
            billToObject.put("city", jsonBillCity)
            billToObject.put("postalCode", jsonBillPostalCode)
            billToObject.put("email", jsonBillEmail)
            billToObject.put("lastName", jsonBillLastName)
            billToObject.put("firstName", jsonBillFirstName)
            billToObject.put("street1", jsonBilladdress1)
            billToObject.put("country", jsonBillCountry)



            // The final shape is {"authorize":{..., "purchaseTotals":{...}, "billTo":{...}}}.
            authorizeObject.put("billTo", billToObject)
            authorizeObject.put("merchantID", "YOUR_MERCHANT_ID")
            authorizeObject.put("ccAuthService run", "true")
            authorizeObject.put("encryptedPayment", base64encoded)
            authorizeObject.put("merchantReferenceCode", "1112")

            mobileTokenPostJson.put("authorize", authorizeObject)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mobileTokenPostJson.toString()
    }

    /*
    Singleton instantiation
     */
    companion object {

        private var sInstance: GiftPaymentNetworkDataSource? = null
        private val LOCK = Any()

        /**
         * Keeps only the application context, so an Activity passed in is not held by the
         * instance.
         */
        fun getInstance(context: Context, executors: AppExecutors): GiftPaymentNetworkDataSource? {
            if (sInstance == null) {
                synchronized(LOCK) {
                    sInstance = GiftPaymentNetworkDataSource(context.applicationContext, executors)
                }
            }

            return sInstance
        }
    }
}
