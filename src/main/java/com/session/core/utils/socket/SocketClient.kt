package com.session.core.utils.socket

import com.session.core.Core
import com.session.core.api.RequestUtil
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.URI

/**
 * The app's WebSocket, through the app's OkHttp client: each text message goes to
 * SocketHelper.sendEventUrlFromMessage.
 */
class SocketClient(private val uri: URI) : WebSocketListener() {
    private var socket: WebSocket? = null

    @Volatile
    var isConnected = false
        private set

    /** Opens the socket unless one is open or opening. */
    fun connectIfNeeded() {
        if (socket != null) return
        val builder = Request.Builder().url(uri.toString())
        Core.token.get()?.let { builder.header("Authorization", "Bearer $it") }
        socket = RequestUtil.client.newWebSocket(builder.build(), this)
    }

    /** Queues the text; the callback gets false when there is no socket or it is closing. */
    fun sendOperationAsync(text: String, callback: ((Boolean) -> Unit)?) {
        val sent = socket?.send(text) == true
        callback?.invoke(sent)
    }

    fun disconnect() {
        socket?.close(1000, null)
        socket = null
        isConnected = false
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        isConnected = true
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        SocketHelper.sendEventUrlFromMessage(text)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        if (socket === webSocket) {
            socket = null
            isConnected = false
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        if (socket === webSocket) {
            socket = null
            isConnected = false
        }
    }
}
