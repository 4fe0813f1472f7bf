package edu.duke.dukemobile3.home

import android.content.Context

/**
 * fetch the selected routes and remove their active bus markers
 * @param context application context
 * @param completionHandler callback on operation completion
 */
class RemoveActiveRoutesCoroutine(val presenter: HomePresenter, val context: Context, val completionHandler: (Boolean) -> Unit) {
    fun run() {
        // If the repository is null, the routes are never fetched and completionHandler is never
        // called.
        presenter.repository?.getSelectedTransitRoutes(context, RemoveActiveRoutesCallback(this))
    }
}
