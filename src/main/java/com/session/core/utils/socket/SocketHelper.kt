package com.session.core.utils.socket

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.Events
import com.session.core.Urls
import com.session.core.sendEvent
import com.garraria.Logger
import com.garraria.RepeatingTask
import com.garraria.ShortcutBaseT
import com.garraria.ThreadHelper
import com.garraria.updater.DataResultDynamic
import java.io.UnsupportedEncodingException
import java.net.URI

/**
 * Holds one lazily built WebSocket client and a repeating ticker that reconnects and pings it.
 */
object SocketHelper {
    private var hasSocketLogging = false

    var counterSocket = 0
    var hasSocketChannel = true
    private var socketClientInstance: SocketClient? = null
    @Volatile
    private var subscribed = false
    private val serviceWSS: RepeatingTask = object : RepeatingTask() {
        override fun getTimeout(): Int {
            return 5000
        }

        // На 6-м тике переподключается при необходимости, после 7-го отправляет ping и сбрасывает счётчик
        override fun process() {
            try {
                // The reconnect check runs only when the counter equals exactly 6.
                if (counterSocket == 6) socketClient()?.connectIfNeeded()
                // The comparison reads the counter before the increment, so starting from 0 the
                // ping goes out on the eighth tick. The counter is reset on that tick whether or
                // not the ping was sent.
                if (counterSocket++ > 6) {
                    if (isConnected) socketClient()?.sendOperationAsync("{\"ns\":\"com.sessia.plugins.app\", \"type\":\"ping\"}", null)
                    counterSocket = 0
                }
                // Turning hasSocketChannel off stops the task from inside its own tick.
                if (hasSocketChannel == false) stop()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /*** Если в сообщении есть строковые данные с url, который не обработан Urls.runSocketUrl, эти данные передаются в событие с идентификатором Events.eventSocketData. */
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun sendEventUrlFromMessage(message: String) {
        // An integer "data" is ignored; only a string "data" is parsed again as a nested payload.
        val data = DataResultDynamic(message)
        if (data.getInteger(null, "data") == null) {
            data.getString(null, "data")?.let { message ->
                if (hasSocketLogging) Logger.send("Socket", message, null)
                if (Core.Developer.get()) ShortcutBaseT.show(message)
                val data = DataResultDynamic(message)
                // Only nested payloads with "url" go on, and only those Urls.runSocketUrl returns
                // false for become an event.
                if (data.getString(null, "url") != null) if (!Urls.runSocketUrl(data)) sendEvent(Events.eventSocketData, data)
            }
        }
    }

    /**
     * With the channel off this disconnects any cached client and returns null, so every ?. call
     * after it does nothing.
     */
    private fun socketClient(): SocketClient? {
        if (hasSocketChannel == false) {
            clear()
            return null
        }
        return (socketClientInstance ?: SocketClient(URI.create(CoreConst.DomainWebSocket()))).also {
            socketClientInstance = it
        }
    }

    /*** Отключает и очищает клиент WebSocket */
    fun clear() {
        try {
            socketClientInstance?.disconnect()
        } catch (e: Throwable) {
            // The reference is dropped even when disconnect throws, so the next call builds a
            // fresh client.
            Logger.send("Error", e)
        }
        // очищает ссылку на инстанс
        socketClientInstance = null
    }

    /*** Возвращает true если есть подключение к WebSocket */
    val isConnected: Boolean
        get() {
            return try {
                // Reading this builds and caches a client when none exists, without connecting it.
                socketClient()?.isConnected == true
            } catch (e: Throwable) {
                false
            }
        }

    @JvmName("isConnectedNow") fun isConnected() = isConnected

    /*** Подписывает на прослушивание и передачу данных */
    fun subscribe() {
        try {
            if (hasSocketChannel) {
                // Connecting and starting the ticker both run inside ThreadHelper.executeHttp,
                // connect first.
                subscribed = true
                ThreadHelper.executeHttp {
                    if (subscribed) {
                        socketClient()?.connectIfNeeded()
                        serviceWSS.start()
                    }
                    if (!subscribed) {
                        serviceWSS.stop()
                        clear()
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
    }

    /*** Отписывает от прослушивания и передачи данных */
    fun unsubscribe() {
        try {
            if (hasSocketChannel) {
                // Stopping the ticker before clear keeps a tick from rebuilding a client right
                // after it.
                subscribed = false
                serviceWSS.stop()
                clear()
            }
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
    }
}
