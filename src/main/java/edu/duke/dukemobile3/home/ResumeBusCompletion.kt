/*
 * Forwards a route's resume result to the owning coroutine's completion handler, dropping the
 * retry flag.
 */
package edu.duke.dukemobile3.home

internal class ResumeBusCompletion(private val callback: ResumeActiveRoutesCallback) :
    (Boolean, Boolean) -> Unit {
    override fun invoke(connected: Boolean, retry: Boolean) {
        callback.coroutine.completionHandler(connected)
    }
}
