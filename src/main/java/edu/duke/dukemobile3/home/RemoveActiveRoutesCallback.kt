package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.transit.Route

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  iterate through current active bus routes and remove their bus markers,
 *  then report completion
 */
class RemoveActiveRoutesCallback(val coroutine: RemoveActiveRoutesCoroutine) :
    (ArrayList<Route>) -> Unit {
    /**
     * Completion is reported right after the marker removals are launched, not after they run.
     */
    override fun invoke(selectedRoutes: ArrayList<Route>) {
        for (route in selectedRoutes) {
            coroutine.presenter.scope.launch(
                Dispatchers.Main,
                block = RemoveRouteMarkerCoroutine(this, route)
            )
        }
        // Always reports true once the routes are delivered, even when the list is empty.
        coroutine.completionHandler(true)
    }
}
