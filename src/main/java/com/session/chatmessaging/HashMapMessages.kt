/*
 * Maps each chat message type to its list of pending send tasks and can be serialized for storage.
 * Reading a missing key inserts and returns a new empty list, so get never returns null.
 */
package com.session.chatmessaging

import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.DataSendChatMessage
import com.garraria.StringHash

import java.io.Serializable

class HashMapMessages : HashMap<ChatMessageType, ArrayList<DataSendChatMessage>>(),
    MutableMap<ChatMessageType, ArrayList<DataSendChatMessage>>,
    Serializable {
    companion object {
        /**
         * Derived from the hash of a fixed string, so it stays the same as long as that string
         * does.
         */
        private val serialVersionUID: Long = StringHash.Get("HashMapMessages").toLong()
    }

    override fun get(key: ChatMessageType): ArrayList<DataSendChatMessage>? {
        var value = super.get(key)
        if (value == null) {
            synchronized(this) {
                // Checks again inside the lock so two callers do not each insert their own list
                // for the same key.
                value = super.get(key)
                if (value == null) {
                    value = ArrayList()
                    put(key, value!!)
                }
            }
        }
        return value
    }
}
