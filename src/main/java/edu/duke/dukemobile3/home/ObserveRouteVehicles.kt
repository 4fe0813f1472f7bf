/*
 * Watches the view model's route vehicles for the fragment's lifecycle and sends each update to
 * the view for one route.
 */
package edu.duke.dukemobile3.home

import android.util.Log
import androidx.lifecycle.Observer

fun HomePresenter.observeRouteVehicles(fragment: HomeFragment, routeId: String) {
    this.homeViewModel?.routeVehicles?.observe(fragment, Observer { routeVehicles ->
        run {
            // Null updates are dropped, as are updates for which checkWebSocketClient rejects this
            // route.
            if (routeVehicles != null && checkWebSocketClient(routeId)) {
                // plot the vehicles of a route here
                this@observeRouteVehicles.mView.updateRouteVehicles(routeVehicles, routeId)
                Log.d("routeBusMarkers: ", this.routeBusMarkers?.size.toString())
            }

        }
    })
}
