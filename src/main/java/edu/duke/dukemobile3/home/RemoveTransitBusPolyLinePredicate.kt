/*
 * Predicate that matches the polylines of one route; on a match it calls remove on each contained
 * line before returning true, so filtering also clears them.
 */
package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.transit.RoutePolyline

/**
 *  remove polylines from current active polylines
 */
internal class RemoveTransitBusPolyLinePredicate(private val routeId: String) : (RoutePolyline) -> Boolean {
    override fun invoke(polyline: RoutePolyline): Boolean {
        if (polyline.routeId == routeId) {
            for (p in polyline.polylines) {
                p.remove()
            }
        }
        return polyline.routeId == routeId
    }
}
