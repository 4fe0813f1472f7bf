package edu.duke.dukemobile3.api

import android.util.Log
import edu.duke.dukemobile3.BuildConfig
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.timer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray

/**
 * One websocket to the GraphQL subscription server (Absinthe over Phoenix channels, frames
 * [join_ref, ref, topic, event, payload]). On open it joins the control channel and keeps the socket
 * alive with heartbeats; the listener gets "open", every data push as "message", and "closing", "closed"
 * or "failure". Replies to the join, heartbeats and subscription documents are handled here.
 */
class WebSocketClient {

    companion object {
        private const val TAG = "WebSocketClient"
        /**
         * join_ref and ref are both "1", so the join's reply carries ref "1".
         */
        private const val JOIN = "[\"1\",\"1\",\"__absinthe__:control\",\"phx_join\",{}]"
        /**
         * 30000 ms = 30 s between heartbeats. The first one is sent 30 s after open.
         */
        private const val HEARTBEAT_INTERVAL_MS = 30000L
        private val httpClient = OkHttpClient()
    }

    var socket: WebSocket? = null

    // Refs "1" and "2" are taken by the join and the subscription document.
    private val ref = AtomicInteger(2)
    private var heartbeat: Timer? = null
    private var queryCallback: ((String) -> Unit)? = null

    fun connect(listener: (event: String, message: String) -> Unit): WebSocket? {
        val request = Request.Builder().url(BuildConfig.GQL_WEBSOCKET_ENDPOINT).build()
        socket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                socket = webSocket
                webSocket.send(JOIN)
                // A daemon timer, so it doesn't keep the process alive. It is cancelled on close
                // or failure.
                heartbeat = timer(TAG, true, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS) {
                    // incrementAndGet yields 3, 4, 5, ..., so heartbeats never reuse "1" or "2".
                    // join_ref is null because a heartbeat belongs to no channel.
                    webSocket.send("[null,\"" + ref.incrementAndGet() + "\",\"phoenix\",\"heartbeat\",{}]")
                }
                listener("open", response.message)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val event = try {
                    // Index 3 is the event name. A frame that isn't an array, or is too short,
                    // gives "" and is only logged.
                    JSONArray(text).optString(3)
                } catch (e: Exception) {
                    ""
                }
                if (event == "subscription:data") {
                    listener("message", text)
                    // Each data push goes to both the listener and the current query callback.
                    queryCallback?.invoke(text)
                } else {
                    Log.d(TAG, "reply: $text")
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering with 1000 (normal closure) completes the closing handshake, so
                // onClosed follows.
                webSocket.close(1000, null)
                listener("closing", reason)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                heartbeat?.cancel()
                listener("closed", reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                heartbeat?.cancel()
                listener("failure", t.toString())
            }
        })
        return socket
    }

    /**
     * Sends a subscription document and hands each data push that follows to the callback.
     */
    fun sendQuery(query: String, callback: (String) -> Unit) {
        // Only the latest callback is kept; a later sendQuery receives all following pushes.
        queryCallback = callback
        // Before connect the socket is null and nothing is sent.
        socket?.send(query)
    }
}
