package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.transit.Route
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TransitRoutesCallback(
    private val presenter: HomePresenter,
    private val completionHandler: (Boolean) -> Unit
) : (ArrayList<Route>) -> Unit {
    override fun invoke(routes: ArrayList<Route>) {
        val selectedRoutes = routes.filter { it.is_selected }

        // no routes were selected
        if (selectedRoutes.isEmpty()) {
            // With nothing selected there is nothing to draw, so completion is reported at once.
            completionHandler(true)
            return
        }

        var counter = 0

        // The counter is bumped right after the fetches are started, not when they finish, so the
        // completion fires once the last request is sent.
        selectedRoutes.forEach { route ->
            presenter.mView.getMapRouteVehicles(route.route_id) { connected, retry ->
                if (!connected && retry) {
                    // Only a vehicle socket that failed, and may be retried, asks for a socket
                    // reconnect for this route.
                    presenter.reconnectSocket(route.route_id)
                }
            }

            // Draw stops and route path for this route
            presenter.getRouteData(route.route_id) { stops, paths ->
                presenter.scope.launch(Dispatchers.Main) {
                    presenter.mView.apply {
                        plotTransitStops(transitStops = stops)
                        drawTransitPolyLine(transitDecodedPaths = paths, route.route_id, route.color)
                    }
                }
            }
            counter += 1

            // check if all selected routes have been handled
            if (selectedRoutes.count() == counter) {
                completionHandler(true)
            }
        }
    }
}
