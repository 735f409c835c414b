/*
 * Sends a chat message through a request object fixed at construction and reports a fixed chat
 * type. The two subclasses shown only supply those two values.
 */
package com.session.chat

import androidx.annotation.Keep

import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataPostComment
import com.session.core.interfaces.ChatMessageResult
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.DataSendChatMessage
import com.session.core.interfaces.IChatMessagePlugin
import com.session.core.interfaces.sendMessageFor

@Keep
open class BaseChatMessagingPlugin(private val chatType:ChatMessageType, private val request:SimpleRequestDynamic):
    IChatMessagePlugin
{
    override val type: ChatMessageType
        get() = chatType

    override  fun changeComment(comment: DataPostComment) {
    }

    // The message's args must be an object array or the cast throws. The lambda passed to
    // sendMessageFor reads the integer named id from the value it is given.
    override suspend fun sendMessage(message: DataSendChatMessage): ChatMessageResult {
        // request arguments: the message's own args, then the comment text and its random id
        return message.sendMessageFor(request, (message.args as Array<Any>) + message.comment.comment + message.comment.randomId) { it.getInteger(null,"id") }
    }
}
