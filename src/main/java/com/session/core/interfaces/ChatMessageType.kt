/*
 * Serializable enum of four chat message kinds, with a serial version taken from a string hash.
 */
package com.session.core.interfaces

import com.garraria.StringHash
import java.io.Serializable

enum class ChatMessageType: Serializable {
    ChatChannel,
    ChatUser,
    Post,
    Support;

    companion object {
        internal val serialVersionUID: Long = StringHash.Get("EnumChatMessageType")
    }
}
