/*
 * Sends the arrival estimates query once each time the flag is set and the socket reports a
 * connection, and posts each reply straight to the repository's live data. Unlike the vehicle
 * listener, this one ignores disconnects, and its connected callback gets only the client.
 */
package edu.duke.dukemobile3.api

import kotlin.jvm.internal.Ref
import okhttp3.WebSocket

class TransitArrivalEstimatesSocketListener(
    private val repository: Repository,
    private val sendQuery: Ref.BooleanRef,
    private val connectedSocketLambda: (WebSocketClient) -> Unit,
    private val webSocketClient: WebSocketClient,
    private val transitStopWebSocket: Ref.ObjectRef<WebSocket?>,
    private val query: String
): (Boolean, Boolean) -> Unit {
    override fun invoke(connected: Boolean, newWebSocket: Boolean) {
        if (connected && sendQuery.element) {
            // the socket client is connected to the server
            connectedSocketLambda(webSocketClient)

            // send the JSON along when any new connection is established
            transitStopWebSocket.element?.send(query)

            webSocketClient.sendQuery(query) {
                repository.transitArrivalEstimatesLive.postValue(it)
            }

            // Clearing the flag stops repeat sends on later connected reports.
            sendQuery.element = false
        }
    }
}
