/*
 * Runs a repeating background task that sends the queued outgoing chat messages held in
 * ModuleLoader.storage, room by room, through each room's IChatMessagePlugin. Each tick first
 * checks in memory whether any message still has isUploaded false, then on an IO coroutine checks
 * connectivity and calls sendChatMessages for the rooms, saving storage when something was
 * removed. sendChatMessages uploads an attached file first, sends the message, stops a room at the
 * first retryable error, removes settled messages and fires events. The poll interval depends on
 * whether an activity is current and on the last connectivity result.
 */
package com.session.chatmessaging

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import androidx.annotation.Keep
import com.session.core.BaseApp
import com.session.core.components.IComponentApp
import com.session.core.interfaces.ChatMessageResult
import com.session.core.interfaces.DataSendChatMessage
import com.session.core.interfaces.ErrorChatMessageResult
import com.session.core.interfaces.IChatMessagePlugin
import com.session.core.interfaces.InvalidChatMessageResult
import com.session.core.interfaces.SuccessChatMessageResult
import com.session.core.sendEvent
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileUtils
import com.garraria.AppHolder
import com.garraria.Logger
import com.garraria.RepeatingTask
import com.garraria.image.ImageLoader
import com.garraria.modules.Helpers
import java.util.ConcurrentModificationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Keep
class ComponentAppChatMessaging : IComponentApp() {
    /**
     * Interval in milliseconds used while no activity is current; onCreateActivity compares
     * lastTimeout with it to detect this slow mode.
     */
    internal val timeoutLong = 60000
    private val service = object : RepeatingTask() {
        // Set when a pass starts and cleared on every exit path (offline, after the sends, nothing
        // pending), so a tick that arrives while a pass is still running is skipped.
        val atomic = AtomicBoolean(false)
        var isOnline = true
        override fun getTimeout(): Int {
            // Example: no current activity gives 60000 ms, last check online gives 5000 ms, last
            // check offline gives 500 ms; the value is kept in lastTimeout for onCreateActivity.
            lastTimeout = if (BaseApp.currentActivity == null) timeoutLong else if (isOnline) 5000 else 500
            return lastTimeout
        }
        override fun process() {
            if (atomic.compareAndSet(false, true)) {
                val storage = ModuleLoader.storage
                var needSend = true
                // When storage reports nothing in memory, needSend stays true and the coroutine
                // pass runs anyway; otherwise it runs only if some room holds a message not yet
                // uploaded.
                if (storage.hasInMemory()) {
                    needSend = false
                    for (item in storage.get().entries) {
                        var stop = false
                        for (chatMessage in item.value) {
                            if (!chatMessage.isUploaded) {
                                stop = true
                                needSend = true
                                break
                            }
                        }
                        if (stop) break
                    }
                }
                if (needSend) {
                    Helpers.plugins(IChatMessagePlugin::class.java)
                    GlobalScope.launch(Dispatchers.IO) {
                        isOnline = isOnline()
                        if (!isOnline) {
                            atomic.set(false)
                            return@launch
                        }
                        val storage = ModuleLoader.storage
                        var removed = false
                        try {
                            // Iterates a copy of the entries, so changes to the map while the
                            // sends suspend do not disturb this loop.
                            for ((chatRoomid, chatMessages) in storage.get().entries.toList()) {
                                // Rooms whose getPlugin returns null are skipped and keep their
                                // messages queued.
                                val plugin = chatRoomid.getPlugin() ?: continue
                                // Once one room reports a removal, the remaining rooms are not
                                // sent in this pass and wait for a later tick.
                                if (chatMessages.isNotEmpty() && !removed) removed = sendChatMessages(plugin, chatMessages)
                            }
                        } catch (e: Throwable) {
                            Logger.send("ErrorChatMessage", e)
                        }
                        if (removed) storage.save()
                        atomic.set(false)
                    }
                } else{
                    // With nothing pending the task is treated as online, so the next interval is
                    // 5000 ms while an activity is current.
                    isOnline = true
                    atomic.set(false)
                }
            }
        }
    }
    private var lastTimeout = 5000
    init {
        service.start(lastTimeout)
    }
    internal fun isOnline(): Boolean {
        try {
            val manager =
                AppHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = manager.activeNetworkInfo
            // No active network, or one that is neither connected nor connecting, counts as
            // offline.
            if (ni == null || !ni.isConnectedOrConnecting) return false
            return true
        }catch (ex: Exception){
            return true
        }
    }
    /**
     * Returns true when any message was removed from the list or had its file upload succeed,
     * which tells the caller to save storage.
     */
    internal suspend fun sendChatMessages(
        plugin: IChatMessagePlugin,
        chatMessages: ArrayList<DataSendChatMessage>
    ): Boolean {
        var removed = false
        val removes = arrayListOf<DataSendChatMessage>()
        var sended = false
        var removedInvalid = false
        var invalidMessage: DataSendChatMessage? = null
        // Loops over a shallow copy, so the list itself changes only through removeAll below.
        for (chatMessage in chatMessages.clone() as ArrayList<DataSendChatMessage>) {
            if (chatMessage.isUploaded) {
                removes.add(chatMessage)
            } else {
                val time = System.currentTimeMillis()
                val path = chatMessage.comment.comment
                var result: ChatMessageResult? = null
                val task = chatMessage.comment.uploadFileTask
                // On upload success the comment's path is replaced by the returned url, a cached
                // bitmap is re-keyed from path to url, the task is cleared and result stays null
                // so the message is sent below.
                if (task != null) {
                    val picked = PickFileUtils.DataPickFile()
                    picked.path = path
                    picked.ssheight = task.ssheight
                    picked.sswidth = task.sswidth
                    val operator = PickFileHelper.uploadPickedFileAsync(picked)
                    if (operator.url != null) {
                        val bitMap = ImageLoader.getBitmapFromMemCache(path)
                        if (bitMap != null) {
                            ImageLoader.removeBitmapFromMemCache(path)
                            ImageLoader.addBitmapToMemoryCache(operator.url, bitMap)
                        }
                        chatMessage.comment.comment = operator.url
                        chatMessage.comment.uploadFileTask = null
                        removed = true
                    } else if (!operator.canRepeate) {
                        removes.add(chatMessage)
                        result = InvalidChatMessageResult(operator.error)
                    } else {
                        // Attempts are counted only when the failure is not a lost connection; the
                        // counted failures 1 to 19 stay retryable errors, and the 20th makes the
                        // message invalid.
                        if (!operator.noConnection) task.attempt++
                        if (task.attempt < 20) result = ErrorChatMessageResult(operator.error)
                        else {
                            result = InvalidChatMessageResult(operator.error)
                            Logger.send("ErrorChatMessage", "too many attemts $path", null)
                        }
                    }
                }
                // An exception from the plugin is treated as invalid, so the message is dropped
                // instead of retried.
                if (result == null) try {
                    result = plugin.sendMessage(chatMessage)
                } catch (ex: Exception) {
                    Logger.send("ErrorChatMessage", ex)
                    result = InvalidChatMessageResult()
                }
                if (result is SuccessChatMessageResult) {
                    removes.add(chatMessage)
                    sended = true
                    chatMessage.isUploaded = true
                } else if (result is ErrorChatMessageResult) {
                    // A retryable error ends the whole room, so later messages are not sent ahead
                    // of it.
                    break
                } else if (result is InvalidChatMessageResult) {
                    removedInvalid = true
                    removes.add(chatMessage)
                    invalidMessage = chatMessage
                    chatMessage.errorMessage = result.message
                }
            }
        }
        // At most one of these events fires; when anything succeeded, the sent event carries all
        // removes, invalid ones included.
        if (sended) sendEvent(ModuleLoader.EventOnMessageSended, removes)
        else if (removedInvalid) sendEvent(ModuleLoader.EventOnMessageReload, removes)

        if (removes.isNotEmpty()) {
            removed = true
            // the list may be changed concurrently; retry while a concurrent modification is reported
            while (true) {
                try {
                    chatMessages.removeAll(removes)
                    break
                } catch (ex: Exception) {
                    if (ex is ConcurrentModificationException)
                        delay(50)
                    else {
                        Logger.send("ErrorChatMessage", ex)
                        break
                    }
                }
            }
        }
        // Only the last invalid message of this room is reported.
        if (invalidMessage != null) sendEvent(ModuleLoader.EventOnMessageInvalid, invalidMessage)
        return removed
    }

    override fun onCreateActivity(activity: Activity) {
        super.onCreateActivity(activity)
        // Restarts at 5000 ms only when the task was in the 60000 ms mode, so a returning activity
        // does not wait out the long interval.
        if (lastTimeout == timeoutLong) {
            lastTimeout = 5000
            service.start(lastTimeout)
        }
    }

    override fun handle(eventCode: Int, data: Any?) {
        // Other event codes are ignored.
        if (ModuleLoader.EventRequestMessageSend == eventCode)
            service.start()
    }
}
