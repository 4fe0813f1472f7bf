package edu.duke.dukemobile3.api

/**
 * Receives the number of alerts in the emergency feed, on a background thread.
 */
interface EmergencyFeedCallback {
    fun onFeedLoaded(emergencyAlertsCount: Int)
    /**
     * Called in place of onFeedLoaded when the request or the parse fails.
     */
    fun onError(error: Throwable)
}
