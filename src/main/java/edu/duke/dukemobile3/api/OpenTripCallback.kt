package edu.duke.dukemobile3.api

import edu.duke.dukemobile3.data.OpenTripResponse

/**
 * Receives the trip plan that RoutesApi fetched.
 */
interface OpenTripCallback {
    fun onLoadFinished(openTripResponse: OpenTripResponse)
    /**
     * Receives the failure when no trip plan could be fetched.
     */
    fun onError(error: Throwable)
}
