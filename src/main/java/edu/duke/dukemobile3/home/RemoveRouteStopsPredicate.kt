package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.transit.Stop

/**
 *  matches stops belonging to the given route
 */
class RemoveRouteStopsPredicate(private val routeId: String?) : (Stop) -> Boolean {
    /**
     * Keeps stops whose routeId equals the given route exactly.
     */
    override fun invoke(stop: Stop): Boolean {
        return stop.routeId == routeId
    }
}
