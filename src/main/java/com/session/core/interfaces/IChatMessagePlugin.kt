/*
 * Per-type chat message sender that also accepts a changed comment.
 */
package com.session.core.interfaces

import com.session.core.data.DataPostComment

interface IChatMessagePlugin {

    val type: ChatMessageType

    suspend fun sendMessage(data: DataSendChatMessage): ChatMessageResult

    fun changeComment(comment: DataPostComment)

}
