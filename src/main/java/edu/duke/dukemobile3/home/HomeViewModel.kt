/*
 * Exposes the repository's route vehicle LiveData and starts a WebSocket vehicle request for a
 * route, wrapping the caller's connection callback.
 */
package edu.duke.dukemobile3.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.api.WebSocketClient
import edu.duke.dukemobile3.data.transit.Vehicle

class HomeViewModel: ViewModel() {
    private val repository : Repository = Repository.newInstance()
    /**
     * Refers to the repository's LiveData, and only code in this module may reassign it.
     */
    var routeVehicles : LiveData<ArrayList<Vehicle>> = repository.routeVehicles
        internal set
    
    fun getRealtimeBusLocation(routeId: String, connectedSocketVMLambda: (WebSocketClient?, Boolean, Boolean) -> Unit) {
        repository.getTranslocRouteVehiclesWS(routeId, RealtimeBusLocationCallback(connectedSocketVMLambda))
    }


}
