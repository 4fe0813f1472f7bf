/*
 * Wraps a two-flag completion handler and forwards the connected and retry flags to it unchanged.
 */
package edu.duke.dukemobile3.home

internal class MapRouteVehiclesCallback(private val completionHandler: (Boolean, Boolean) -> Unit) : (Boolean, Boolean) -> Unit {

    override fun invoke(connected: Boolean, retry: Boolean) {
        completionHandler(connected, retry)
    }
}
