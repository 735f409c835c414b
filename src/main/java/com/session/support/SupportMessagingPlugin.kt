/*
 * Sends Support-type chat messages through the support API. It spaces the sends apart by
 * remembering when the previous send's result came back.
 */
package com.session.support

import androidx.annotation.Keep
import com.session.core.data.DataPostComment
import com.session.core.interfaces.ChatMessageResult
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.DataSendChatMessage
import com.session.core.interfaces.IChatMessagePlugin
import com.session.core.interfaces.sendMessageFor
import com.session.support.api.SupportApi
import kotlinx.coroutines.delay

@Keep
class SupportMessagingPlugin : IChatMessagePlugin {
    override val type: ChatMessageType
        get() = ChatMessageType.Support

    private var lastSending = 0L
    /**
     * On the first call lastSending is 0, so the delay is negative and kotlinx delay returns at
     * once.
     */
    override suspend fun sendMessage(message: DataSendChatMessage): ChatMessageResult {
        // Keep at least one second between two sends
        delay(1000 - (System.currentTimeMillis() - lastSending))
        // The comment text is appended after the message args. The result callback stamps
        // lastSending and reads the new message_id.
        return message.sendMessageFor(
            SupportApi.sendMessage,
        (message.args as Array<Any>) + message.comment.comment) {
            lastSending = System.currentTimeMillis()
            it.getInteger(null, "message_id")
        }
    }

    override fun changeComment(comment: DataPostComment) {

    }
}
