/*
 * Handles Post-type chat messages: sendMessage posts the message's comment text to the post named
 * by its first argument through the comment-add endpoint. changeComment adds company details taken
 * from the cached profile's account.
 */
package com.session.posts

import androidx.annotation.Keep

import com.session.core.api.requestProfile
import com.session.core.data.DataPostComment
import com.session.core.data.getAccount
import com.session.core.interfaces.ChatMessageResult
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.DataSendChatMessage
import com.session.core.interfaces.IChatMessagePlugin
import com.session.core.interfaces.sendMessageFor
import com.session.posts.api.PostsApi
import com.session.posts.api.RequestCommentAdd

@Keep
class PostMessagingPlugin: IChatMessagePlugin {
    override val type: ChatMessageType
        get() = ChatMessageType.Post

    override suspend fun sendMessage(message: DataSendChatMessage): ChatMessageResult {
        // The first argument must be an Int post id; an empty list or a value of another type
        // throws here.
        val postId = message.args[0] as Int

        // The trailing lambda reads id from the value that sendMessageFor hands it.
        val result = sendMessageFor(
            message,
            PostsApi.commentAdd,
            RequestCommentAdd.Args(
                postId,
                message.comment.comment,
                message.comment.parent
            )) { it.id }

        return result
    }

    // Attaches the user's company to the comment when the profile has a business company role
    override fun changeComment(comment: DataPostComment) {
        // If there is no cached profile or its role is null, the comment is left unchanged.
        val profile = requestProfile.cacheData ?: return
        profile.business_company_role ?: return
        val account = getAccount(profile)
        // A null account also leaves company untouched; otherwise a new company object replaces
        // any earlier one.
        account?.let { acc ->
            comment.company = DataPostComment.DataPostCommentCompany().apply {
                id = acc.company_id
                logo = acc.company_logo
                name = acc.company_name
            }
        }
    }
}
