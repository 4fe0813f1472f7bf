package edu.duke.dukemobile3.home

internal class MapRouteVehiclesCallback(private val completionHandler: (Boolean, Boolean) -> Unit) : (Boolean, Boolean) -> Unit {

    override fun invoke(p1: Boolean, p2: Boolean) {
        // Forwards both flags unchanged and in the same order.
        completionHandler(p1, p2)
    }
}
