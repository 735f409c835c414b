/*
 * Runs a messenger screen for one channel on top of the shared messenger base. It keeps an
 * optional cached channel item that starts from the constructor or a conversation-list lookup.
 * When the screen is attached, it requests the channel, and handle rebuilds that item from the
 * response. Before the title and icons are refreshed, the current store id is written into the
 * item, and the icons are refreshed again whenever history loading reveals a store change.
 */
package com.session.chat.ui

import android.content.Context
import com.session.chat.api.ChatApi
import com.session.chat.api.RequestChannelById
import com.session.chat.api.RequestChatConversationList
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getStr
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.ICountersHelper
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.int

class UIScreenChannelMessenger(
    context: Context,
    private val channelId: Int,
    private var dataChannel: DataResultDynamic.DataItemDynamic? = null
) : UIScreenMessengerBase(context, channelId) {

    init {
        // Only the cached data is corrected here, with no icon refresh.
        correctStoreInChannel(false)
    }

    private var needUpdateTitle = false

    // Writes the current store id into the cached channel data when it differs.
    private fun correctStoreInChannel(refreshIcons: Boolean) {
        val memberStoreId = dataChannel?.int("channel_member", "channel", "store", "id")
        val storeId = getStoreId()
        // When the ids are equal, including both being null, nothing is written and the icons are
        // not refreshed.
        if (storeId != memberStoreId) {
            // The store object is read at its path, given the new id and written back at the same
            // path. With no channel data, this does nothing.
            dataChannel?.getJSONObject(JSONObject(), "channel_member", "channel", "store")?.let { store ->
                store.put("id", storeId)
                dataChannel?.setJSONObject(store, "channel_member", "channel", "store")
            }
            if (refreshIcons) trySetIcons()
        }
    }

    private fun trySetIcons() {
        searchNavShell(this)?.setupIcons()
    }

    private fun trySetTitle() {
        // The title is refreshed only once a channel response is cached for this chat id.
        RequestChannelById.getCacheData(chatId)?.let {
            searchNavShell(this)?.setupTitle()
        }
    }

    override fun findChatObject(): DataResultDynamic? {
        return RequestChatConversationList.cacheData?.searchItem("items", object : DataResultDynamic.ItemFilter {
            override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                val id = obj.int("channel_member", "channel", "id")
                // Items without a channel id never match.
                return if (id != null) id == channelId else false
            }
        })
    }

    override val chatMessageType: ChatMessageType
        get() = ChatMessageType.ChatChannel

    override val counterSubsetKey: String?
        get() = ICountersHelper.getChatCountChannel(channelId)

    /**
     * There are no icons until channel data exists. The add icon opens settings with the current
     * channel item and sets needUpdateTitle.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? = if (dataChannel == null) null else arrayListOf(DataShellIcon("ic_chat_add_v2_svg") {
            needUpdateTitle = true
            toContent(UIScreenChannelSettingsV2(context, chatId, dataChannel))
        }.apply { svgScale = 2.0 })

    override fun getInAppUrl(): String = "/sim/channel/$chatId"

    override val messageHistoryRequest: IListRequest
        get() = ChatApi.channelMessageHistory

    /**
     * Falls back to the "chat" string when the channel data or its title is missing.
     */
    override fun getTitle(): CharSequence = dataChannel?.getString(null, "channel_member", "channel", "title") ?: getStr("chat")

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach requests the channel again, and the reply is handled in handle.
        RequestChannelById.Send(chatId)
    }

    override val postMessageRequest: SimpleRequestDynamic
        get() = ChatApi.postMessageChannel

    override fun handle(requestId: Int, result: Any?) {
        if (RequestChannelById.hasOKEvent(requestId)) {
            // Wraps the response body under "channel_member", so the "channel_member", "channel",
            // ... paths used above also work on fresh data.
            dataChannel = DataResultDynamic.DataItemDynamic(JSONObject().apply { put("channel_member", RequestChannelById.getCacheData(chatId)?.bodyJson) })
            correctStoreInChannel(false)
            trySetTitle()
            trySetIcons()
        } else if (messageHistoryRequest.hasOKEvent(requestId)) {
            // After history loads, the store id is checked again, and the icons are refreshed only
            // if it changed.
            correctStoreInChannel(true)
        } else super.handle(requestId, result)
    }
}
