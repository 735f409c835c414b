/*
 * Carries one outgoing chat message, its type, arguments and comment, with mutable upload state.
 * id is random per instance, while token is derived from args, so equal args give equal tokens.
 * MaxAttempts is 20.
 */
package com.session.core.interfaces

import com.session.core.data.DataPostComment
import com.session.core.extensions.getRandomInt
import com.garraria.ArgumentHasher
import com.garraria.StringHash
import java.io.Serializable

class DataSendChatMessage(val type: ChatMessageType, val args: Array<*>, val comment: DataPostComment) :
    Serializable {
    val id: Int = getRandomInt()
    val token: Int = ArgumentHasher.Get(*args)
    var attemts = 0
    var isUploaded = false
    var errorMessage: String? = null

    companion object {
        const val MaxAttempts = 20

        internal val serialVersionUID: Long = StringHash.Get("DataSendChatMessage")
    }
}
