/*
 * Passes the connected and retry flags from fetching map route vehicles to the coroutine's
 * completion handler.
 */
package edu.duke.dukemobile3.home

class ResumeRouteBusesCallback(val coroutine: ResumeRouteBusesCoroutine) : (Boolean, Boolean) -> Unit {
    override fun invoke(connected: Boolean, retry: Boolean) {
        coroutine.completionHandler(connected, retry)
    }
}
