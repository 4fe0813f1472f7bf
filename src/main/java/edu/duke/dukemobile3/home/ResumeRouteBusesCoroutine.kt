package edu.duke.dukemobile3.home

/**
 * render route marker callback function with socket connection
 * @param routeId route identifier
 * @param completionHandler callback invoked on completion
 */
class ResumeRouteBusesCoroutine(
    val presenter: HomePresenter,
    val routeId: String,
    val completionHandler: (Boolean, Boolean) -> Unit
) {
    fun run() {
        // The callback forwards the socket result to completionHandler as the connected and retry
        // flags.
        presenter.mView.getMapRouteVehicles(routeId, ResumeRouteBusesCallback(this))
    }
}
