package edu.duke.dukemobile3.home

import android.util.Log

import java.util.Timer

/**
 * retry connection callback to add bus markers
 * retries after a 5 second delay
 */
class RetryBusSocketCallback(
    val presenter: HomePresenter,
    val routeId: String,
    val count: Int
) : (Boolean, Boolean) -> Unit {
    /**
     * Nothing is scheduled when the connection fails and retry is false.
     */
    override fun invoke(connected: Boolean, retry: Boolean) {
        if (connected) {
            Log.d("reconnected: ", "Success")
            // A count of 0 marks the connection as succeeded.
            this.presenter.retryBusSocketConnection(this.routeId, 0)
        } else {
            if (retry == true) { // repeat socket
                // Runs one retry after 5000 ms on a new Timer.
                Timer().schedule(RetryTimerTask(this), 5000)
            }
        }
    }


}
