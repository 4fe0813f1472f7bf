package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.transit.Route
import kotlinx.coroutines.CoroutineScope

/**
 * Takes one route's bus markers off the map (launched on Main by RemoveActiveRoutesCallback).
 */
class RemoveRouteMarkerCoroutine(
    private val callback: RemoveActiveRoutesCallback,
    private val route: Route
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The completion callback is empty, so nothing waits for the markers to be gone.
        callback.coroutine.presenter.removeBusRouteMarkers(route.route_id) {}
    }
}
