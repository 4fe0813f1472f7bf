package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.transit.Route

/**
 *  iterate through current active bus routes and resume their buses
 */
class ResumeActiveRoutesCallback(val coroutine: ResumeActiveBusesCoroutine) : (ArrayList<Route>) -> Unit {
    /**
     * Each route reports to the completion handler on its own, so it may be called once per route
     * or never for an empty list.
     */
    override fun invoke(selectedRoutes: ArrayList<Route>) {
        for (route in selectedRoutes) {
            coroutine.presenter.resumeRouteBuses(route.route_id, ResumeBusCompletion(this))
        }
    }
}
