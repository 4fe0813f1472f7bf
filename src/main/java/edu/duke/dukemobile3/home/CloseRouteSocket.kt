/*
 * Closes the bus WebSocket of the given route, keyed by its route_id.
 */
package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.transit.Route

fun HomePresenter.closeRouteSocket(route: Route) {
    this.closeBusWebSocket(route.route_id)
}
