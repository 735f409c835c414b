/*
 * Lists the user's conversations from the shared conversation-list request, and its add icon opens
 * the new-channel URL. Swiping a channel row asks for confirmation before leaving the channel. The
 * list reloads on success and the swipe is undone otherwise. Any update event from ChatHelper also
 * reloads the list.
 */
package com.session.chat.ui

import android.content.Context
import com.session.chat.ChatHelper
import com.session.chat.api.RequestChatChannelLeave
import com.session.chat.api.RequestChatConversationList
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.overlayByAppData
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

class UIScreenChats(context: Context) : BaseScreen(context) {

    private val request = RequestChatConversationList
    internal val listView = getUIRecycle(this)

    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = "chat".overlayByAppData()

    override fun getIcons(): ArrayList<DataShellIcon>? = arrayListOf(DataShellIcon("ic_chat_add_v2_svg") {
            "/sim/channel/new".runUrl()
        }.apply { svgScale = 2.0 })

    override fun getTitle(): CharSequence = getStr("chat")

    override fun getInAppUrl(): String = "/sim"

    override fun handle(requestId: Int, result: Any?) {
        if (ChatHelper.isUpdateEvent(requestId, result)) listView.requestUpdate()
    }

    init {
        // Only rows with a channel id, meaning channels, can be swiped. User chats cannot.
        listView.setSwipeToDeleteListener({ obj ->
            (obj as? DataResultDynamic.DataItemDynamic)?.getInteger(null, "channel_member", "channel", "id")?.toInt()?.let { true } == true
        }, { r, undo ->
            if ((r as? DataResultDynamic.DataItemDynamic)?.getInteger(null, "channel_member", "channel", "id")?.toInt()?.let {
                    // Choosing yes sends the leave request for that id, and choosing no restores
                    // the row.
                    DialogMessage.show(context, getStr("warning"), getStr("chat_leave_dialog_message"), false,
                            getStr("yes"), { v -> RequestChatChannelLeave.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                            override fun onSuccess(response: Request.Response<DataResultDynamic>?) { listView.requestUpdate() }
                            override fun onError(response: Request.Response<DataResultDynamic>?) { undo.cancel() }
                            }, it) },
                            getStr("no"), { undo.cancel() })
                    true
                } != true
                ) undo.cancel()
        })
        // Ties the list to the "chat_count" counter.
        listView.associatedWithCounter = "chat_count"
        listView.setData(request)
    }

    companion object {
        /**
         * Runs once when the companion is first loaded, so both user and channel rows are drawn by
         * UIItemChat.
         */
        init {
            ListVisualizer.Register(RequestChatConversationList.SubtypeUser) { UIItemChat(it) }
            ListVisualizer.Register(RequestChatConversationList.SubtypeChannel) { UIItemChat(it) }
        }
    }
}
