/*
 * Holds the repository's live stream of raw arrival-estimate strings for a screen and starts the
 * realtime socket for a stop, passing the connected client, or null, back to the caller.
 */
package edu.duke.dukemobile3.home.transit.stoparrivalestimates

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.api.WebSocketClient

class TransitStopViewModel : ViewModel(){
    var stopArrivalEstimates: LiveData<String>
        internal set

    private val repository = Repository.newInstance()

    init {
        stopArrivalEstimates = repository.stopArrivalEstimatesLive
    }

    fun getRealtimeStopArrivalEstimates(stopId: String,
                                     connectedSocketVMLambda: (WebSocketClient?) -> Unit) {
        repository.getTranslocArrivalEstimatesWS(stopId){
            connectedSocketVMLambda(it)
        }
    }
}
