/*
 * Wraps a three-argument socket callback in a named function class that forwards the client,
 * connected flag and retry flag unchanged.
 */
package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.api.WebSocketClient

class RealtimeBusLocationCallback(private val connectedSocketVMLambda: (WebSocketClient?, Boolean, Boolean) -> Unit) : (WebSocketClient?, Boolean, Boolean) -> Unit {
    override fun invoke(client: WebSocketClient?, connected: Boolean, retry: Boolean) {
        connectedSocketVMLambda(client, connected, retry)
    }
}
