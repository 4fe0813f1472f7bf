/*
 * Reacts to connection changes on a route's vehicle socket. While the shared flag is set, a
 * connected report announces the connection, sends the query and posts each non-empty vehicle list
 * to the repository's live data, then clears the flag. Disconnects are always reported.
 */
package edu.duke.dukemobile3.api

import kotlin.jvm.internal.Ref
import okhttp3.WebSocket

class RouteVehiclesSocketListener(
    private val repository: Repository,
    private val sendQuery: Ref.BooleanRef,
    private val connectedSocketLambda: (WebSocketClient, Boolean, Boolean) -> Unit,
    private val webSocketClient: WebSocketClient,
    private val transitBusWebSocket: Ref.ObjectRef<WebSocket?>,
    private val query: String,
    private val routeId: String
) : (Boolean, Boolean) -> Unit {
    override fun invoke(connected: Boolean, newWebSocket: Boolean) {
        if (connected && sendQuery.element) {
            // report the connection, then send the query to the backend
            connectedSocketLambda(webSocketClient, connected, newWebSocket)

            // send the JSON along when any new connection is established
            transitBusWebSocket.element?.send(query)

            webSocketClient.sendQuery(query) {
                repository.createVehicleObjects(it, routeId) { vehicleList ->
                    if (vehicleList.isNotEmpty()) {
                        // Empty lists are dropped, so observers keep the last vehicles they were
                        // given.
                        repository.routeVehiclesLive.postValue(vehicleList)
                    }
                }
            }

            // Later connected reports send nothing until the flag is set again.
            sendQuery.element = false
        } else if (!connected) {
            // report the disconnected state
            connectedSocketLambda(webSocketClient, connected, newWebSocket)
        }
    }
}
