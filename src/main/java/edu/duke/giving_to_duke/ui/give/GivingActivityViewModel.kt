/*
 * Exposes the repository's fund list, fund search results and payment status as LiveData.
 * searchDukeFundCodes and submitPayment return nothing; their results reach observers through
 * these same LiveData fields.
 */
package edu.duke.giving_to_duke.ui.give

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import edu.duke.giving_to_duke.data.DukeFund
import edu.duke.giving_to_duke.data.Repository

class GivingActivityViewModel
    constructor (private val mRepository: Repository) : ViewModel() {


        var dukeFundCodes: LiveData<List<DukeFund>> = mRepository.dukeFundCodes
            internal set
        var dukeFundCodeSearchResults: LiveData<List<DukeFund>> = mRepository.dukeFundCodesSearchResults
            internal set
        var paymentStatus: LiveData<String> = mRepository.paymentStatusResult
            internal set


        fun searchDukeFundCodes(q:String){
            mRepository.searchDukeFundCodes(q)
        }

        fun submitPayment(tokenData:String){
                mRepository.submitPayment(tokenData)
        }
    }
