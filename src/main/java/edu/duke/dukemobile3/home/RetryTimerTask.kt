/*
 * Timer task that retries the route's bus socket connection with the retry count lowered by one.
 */
package edu.duke.dukemobile3.home

import java.util.TimerTask

class RetryTimerTask(private val callback: RetryBusSocketCallback) : TimerTask() {
    override fun run() {
        callback.presenter.retryBusSocketConnection(callback.routeId, callback.count - 1)
    }
}
