/*
 * Reacts to changes in the connection of one route's bus WebSocket. On connect it reports to the
 * completion handler and stores the client in the presenter's map. On disconnect it closes and
 * forgets the stored socket, reports, then removes that route's bus markers.
 */
package edu.duke.dukemobile3.home

import android.util.Log
import edu.duke.dukemobile3.api.WebSocketClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RouteSocketCallback(
    private val presenter: HomePresenter,
    private val completionHandler: (Boolean, Boolean) -> Unit,
    private val routeId: String
) : (WebSocketClient?, Boolean, Boolean) -> Unit {
    override fun invoke(
        client: WebSocketClient?,
        isConnected: Boolean,
        retry: Boolean
    ) {
        if (isConnected) {
            // Marker call back
            completionHandler(isConnected, retry)

            client?.let {
                // A null client is not stored, though the handler has already been called.
                presenter.busSocketClientMap?.put(routeId, client)
            }
        } else {

            // The socket stored under this routeId is closed before its entry is removed.
            presenter.busSocketClientMap?.get(routeId)?.socket?.close(1000, "Shutting down socket for routeId:$routeId")

            // Forget the client of this route
            presenter.busSocketClientMap?.remove(routeId)
            completionHandler(isConnected, retry)

            Log.d("Remove Callback...", "removeBusRouteMarkers")
            // Marker removal runs on the main dispatcher in the presenter's scope.
            presenter.scope.launch(Dispatchers.Main) {
                presenter.removeBusRouteMarkers(routeId) {}
            }

        }
    }
}
