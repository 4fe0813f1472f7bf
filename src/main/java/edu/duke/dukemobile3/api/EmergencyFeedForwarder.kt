/*
 * Wraps another callback: loaded alert counts pass straight through, while errors only have their
 * stack trace printed.
 */
package edu.duke.dukemobile3.api

class EmergencyFeedForwarder(private val emergencyFeedCallback: EmergencyFeedCallback) : EmergencyFeedCallback {
    override fun onFeedLoaded(emergencyAlertsCount: Int) {
        emergencyFeedCallback.onFeedLoaded(emergencyAlertsCount)
    }

    override fun onError(error: Throwable) {
        error.printStackTrace()
    }
}
