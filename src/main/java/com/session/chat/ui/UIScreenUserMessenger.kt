/*
 * Runs a messenger screen for a conversation with one user on top of the shared messenger base. It
 * supplies user-specific requests, counters and URL, finds its chat in the cached conversation
 * list by user id, and picks a title from the available sources.
 */
package com.session.chat.ui

import android.content.Context
import com.session.chat.ChatHelper
import com.session.chat.api.ChatApi
import com.session.chat.api.RequestChatConversationList
import com.session.core.api.RequestDynamic
import com.session.core.extensions.getStr
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.ICountersHelper
import com.session.core.utils.FioHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.int

class UIScreenUserMessenger(
    context: Context,
    private val userId: Int,
    private val dataChannel: DataResultDynamic.DataItemDynamic? = null,
    private var customTitle: String? = null
) : UIScreenMessengerBase(context, userId) {

    override fun findChatObject(): DataResultDynamic? {
        return RequestChatConversationList.cacheData?.searchItem("items", object : DataResultDynamic.ItemFilter {
            override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                // Matches the cached conversation whose user id equals userId. Rows with no user
                // never match.
                return ChatHelper.getUser(obj)?.int("id") == userId
            }
        })
    }

    override val chatMessageType: ChatMessageType
        get() = ChatMessageType.ChatUser

    override val counterSubsetKey: String?
        get() = ICountersHelper.getChatCountActiveTalk(userId)

    override fun getInAppUrl(): String = "/sim/user/$chatId"

    override val messageHistoryRequest: IListRequest
        get() = ChatApi.userMessageHistory

    override val postMessageRequest: RequestDynamic
        get() = ChatApi.postMessageUser

    /**
     * The title comes first from customTitle, then from the user's name and surname in
     * dataChannel. If dataChannel is missing, or it has no user, the "chat" string is used.
     */
    override fun getTitle(): CharSequence = customTitle
            ?: dataChannel?.let {
                val user = ChatHelper.getUser(it)
                user?.let {
                    FioHelper.getFio(user.getString(null, "name"), user.getString(null, "surname"))
                }
            } ?: getStr("chat")
}
