/*
 * Passes a finished trip response to the wrapped callback unchanged, but stops errors here and
 * only prints their stack trace.
 */
package edu.duke.dukemobile3.api

import edu.duke.dukemobile3.data.OpenTripResponse

class OpenTripCallbackForwarder(private val openTripCallback: OpenTripCallback) : OpenTripCallback {
    override fun onLoadFinished(openTripResponse: OpenTripResponse) {
        openTripCallback.onLoadFinished(openTripResponse)
    }

    override fun onError(error: Throwable) {
        error.printStackTrace()
    }
}
