/*
 * Downloads fund code lists over HTTP on the networkIO executor and exposes them as LiveData.
 * fetchFundCodes reads a JSON object whose "members" value lists all funds. searchFundCodes reads
 * a bare JSON array for a query. Both turn items into DukeFund objects and hand them to observers
 * with postValue, which delivers them on the main thread. On any failure the error is printed and
 * nothing is posted, so observers keep the previous list.
 */
package edu.duke.giving_to_duke.data.network

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import edu.duke.giving_to_duke.AppExecutors
import edu.duke.giving_to_duke.data.DukeFund
import edu.duke.giving_to_duke.utilities.NetworkUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
Gets all fund codes and searches them by query.
 */
class FundCodeNetworkDataSource(private val mContext: Context, private val mExecutors: AppExecutors) {

    /**
     * Both fetchFundCodes and searchFundCodes write this field from network threads, so it holds
     * whichever list was parsed last, from either call; each posts its own list, not this field.
     */
    private var lastParsedFunds: List<DukeFund>? = null

    // The newest round of results from fund code API
    private val mDownloadedDukeFundCodes = MutableLiveData<List<DukeFund>>()

    // The newest round of search result from fund code API
    private val mSearchDownloadedDukeFundCodes = MutableLiveData<List<DukeFund>>()

    /*
    Getter for the dukeFundCodes list.
     */
    val dukeFundCodes: LiveData<List<DukeFund>>
        get() = mDownloadedDukeFundCodes

    /*
    Getter for the dukeFundCodeSearchResults list.
     */
    val dukeFundCodeSearchResults: LiveData<List<DukeFund>>
        get() = mSearchDownloadedDukeFundCodes

    /*
    Get fund codes from the web.
     */
    fun fetchFundCodes() {
        // Each call queues a new task. With three network threads, overlapping calls can finish in
        // either order, and the last one to post wins.
        mExecutors.networkIO().execute(object: Runnable {
            override fun run() {
                try {
                    // If no URL can be built, the task ends without posting.
                    val fundCodeUrl = NetworkUtils.buildFundCodesUrl() ?: return

                    val jsonFundCodes = NetworkUtils.getResponseFromHttpUrl(fundCodeUrl)

                    // A null or empty response ends the task, and observers keep the last list.
                    if (jsonFundCodes == null || jsonFundCodes == "") {
                        return
                    }
                    // The "members" value is read as its JSON text and parsed again as an array.
                    var body = JSONObject(jsonFundCodes)
                    val dataArray = JSONArray(body.getString("members"))

                    val dukeFunds = createDukeFundObjects(dataArray)
                    lastParsedFunds = dukeFunds

                    // Post value so observers will get it
                    mDownloadedDukeFundCodes.postValue(dukeFunds)
                } catch (e: Exception) {
                    // This catches every exception, JSON errors included, so a malformed body
                    // posts nothing.
                    e.printStackTrace()
                }

            }
        })

    }

    fun searchFundCodes(q: String) {
        mExecutors.networkIO().execute(object: Runnable {
            override fun run() {
                try {
                    val fundCodeUrl = NetworkUtils.buildDukeFundSearchUrl(q) ?: return

                    val jsonFundCodes = NetworkUtils.getResponseFromHttpUrl(fundCodeUrl)

                    if (jsonFundCodes == null || jsonFundCodes == "") {
                        return
                    }
                    // Search responses are expected to be a top-level array, without the "members"
                    // wrapper.
                    val dataArray = JSONArray(jsonFundCodes)

                    val dukeFunds = createSearchFundObjects(dataArray)
                    lastParsedFunds = dukeFunds
                    // Post value so observers will get it
                    mSearchDownloadedDukeFundCodes.postValue(dukeFunds)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Takes the code from "product_id". For example,
     * [{"description":"Library","product_id":"123"}] gives DukeFund("Library","123"). Each element
     * is read as text and parsed again as an object. A missing key throws inside the loop. The
     * catch is outside the loop, so the returned list holds only the items parsed before the bad
     * one.
     */
    fun createSearchFundObjects(jsonAllDataArray: JSONArray): MutableList<DukeFund> {
        val dukeFundObjects = ArrayList<DukeFund>()
        try {
            for (i in 0 until jsonAllDataArray.length()) {
                var itemData = JSONObject(jsonAllDataArray.getString(i))
                var dukeFundObject = DukeFund("", "")
                var fundDescription = itemData.getString("description")
                var fundCode = itemData.getString("product_id")

                // getString does not return null here. The test that matters is the literal text
                // "null", which is what a JSON null turns into, and in that case the field stays
                // "".
                if (fundDescription != null && fundDescription != "null") {
                    dukeFundObject.fundDescription = fundDescription
                }
                if (fundCode != null && fundCode != "null") {
                    dukeFundObject.fundCode = fundCode
                }
                dukeFundObjects.add(dukeFundObject)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return dukeFundObjects

    }

    /**
     * Same parsing as createSearchFundObjects, but the code comes from "fund_group_id". A missing
     * key likewise cuts the list short at that item.
     */
    fun createDukeFundObjects(jsonAllDataArray: JSONArray): MutableList<DukeFund> {
        val dukeFundObjects = ArrayList<DukeFund>()
        try {
            for (i in 0 until jsonAllDataArray.length()) {
                var itemData = JSONObject(jsonAllDataArray.getString(i))
                var dukeFundObject = DukeFund("", "")
                var fundDescription = itemData.getString("description")
                var fundCode = itemData.getString("fund_group_id")
                if (fundDescription != null && fundDescription != "null") {
                    dukeFundObject.fundDescription = fundDescription
                }
                if (fundCode != null && fundCode != "null") {
                    dukeFundObject.fundCode = fundCode
                }

                dukeFundObjects.add(dukeFundObject)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return dukeFundObjects
    }

    /*
    Singleton instantiation
     */
    companion object {

        private var sInstance: FundCodeNetworkDataSource? = null
        private val LOCK = Any()

        /**
         * Stores the application context rather than the caller's, so a passed-in Activity is not
         * kept alive by the instance.
         */
        fun getInstance(context: Context, executors: AppExecutors): FundCodeNetworkDataSource? {
            if (sInstance == null) {
                synchronized(LOCK) {
                    sInstance = FundCodeNetworkDataSource(context.applicationContext, executors)
                }
            }

            return sInstance
        }
    }
}
