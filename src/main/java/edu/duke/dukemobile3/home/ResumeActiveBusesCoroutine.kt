package edu.duke.dukemobile3.home

import android.content.Context

/**
 * fetch the selected routes and resume their active buses
 * @param context application context
 * @param completionHandler callback on operation completion
 */
class ResumeActiveBusesCoroutine(
    val presenter: HomePresenter,
    val context: Context,
    val completionHandler: (Boolean) -> Unit
) {
    fun run() {
        // If the repository is null, no routes are resumed and completionHandler is never called.
        presenter.repository?.getSelectedTransitRoutes(context, ResumeActiveRoutesCallback(this))
    }
}
