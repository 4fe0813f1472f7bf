/*
 * Gives callers one entry point to fund code and payment data. Its properties pass through the
 * LiveData of the two network data sources, and its methods forward searches and payments to them.
 * Building it starts a full fund fetch and an empty-query search, so both lists fill in without a
 * further call. All results arrive asynchronously from network threads.
 */
package edu.duke.giving_to_duke.data

import androidx.lifecycle.LiveData
import edu.duke.giving_to_duke.AppExecutors
import edu.duke.giving_to_duke.data.network.FundCodeNetworkDataSource
import edu.duke.giving_to_duke.data.network.GiftPaymentNetworkDataSource

class Repository(private val mFundCodeNetworkDataSource: FundCodeNetworkDataSource, private val mGiftPaymentNetworkDataSource: GiftPaymentNetworkDataSource, private val mExecutors: AppExecutors) {
    private var mInitialized: Boolean = false

    val dukeFundCodes: LiveData<List<DukeFund>>
        get() = mFundCodeNetworkDataSource.dukeFundCodes

    val dukeFundCodesSearchResults: LiveData<List<DukeFund>>
        get() = mFundCodeNetworkDataSource.dukeFundCodeSearchResults

    /**
     * Each read returns the same MutableLiveData that the gift data source holds, so observers see
     * every status it posts.
     */
    val paymentStatusResult: LiveData<String>
        get() = mGiftPaymentNetworkDataSource.giftPaymentStatus()

    /**
     * Both requests are queued on networkIO, so the constructor returns before any data arrives.
     * The empty query is passed to the search URL builder as it is.
     */
    init {
       mFundCodeNetworkDataSource.fetchFundCodes()
        mFundCodeNetworkDataSource.searchFundCodes("")


    }

    // Searches fund codes through the network data source, which posts the search results
    fun searchDukeFundCodes(q: String) {
        mFundCodeNetworkDataSource.searchFundCodes(q)
    }

    // Submits the tokenized payment data through the gift payment network data source
    fun submitPayment(tokenData: String) {
        mGiftPaymentNetworkDataSource.submitGiftPayment(tokenData)
    }

    companion object {

        // For Singleton instantiation
        private val LOCK = Any()
        private var sInstance: Repository? = null

        /**
         * The whole method is synchronized, so calls run one at a time. The first call's arguments
         * build the instance, and later calls return it and ignore their arguments.
         */
        @Synchronized
        fun getInstance(
            mFundCodeNetworkDataSource: FundCodeNetworkDataSource,
            mGiftPaymentNetworkDataSource: GiftPaymentNetworkDataSource,
            executors: AppExecutors
        ): Repository? {
            if (sInstance == null) {
                synchronized(LOCK) {
                    sInstance = Repository(
                        mFundCodeNetworkDataSource,
                        mGiftPaymentNetworkDataSource,
                        executors
                    )
                }
            }
            return sInstance
        }
    }


}
