/*
 * Shows one support conversation as a chat screen: a message list, with a bottom area that holds
 * either a message editor or a button for starting a new request, depending on whether the
 * conversation is closed. The constructor uses the given TicketParams, or else finds the ticket by
 * id in the RequestSupportTickets result, and initTicket then binds the list to
 * RequestSupportGetTicket data. handle reacts to that request's results by refreshing the closed
 * state, category, title and scroll position. checkLayout turns isClosed into the visibility of
 * the button and the editor.
 */
package com.session.support.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import com.session.core.BaseApp
import com.session.core.CoreConst
import com.session.core.api.requestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataCommentList
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.drawable.DrawableChatBackground
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.stickerRegex
import com.session.core.extensions.visible
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IChatMessageHelper
import com.session.core.interfaces.IChatMessageProvider
import com.session.core.interfaces.counters
import com.session.core.ui.UIPanelChatEditor
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenCanReceiveUpdate
import com.session.core.ui.shell.nav.IScreenHasSupportButton
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.shell.nav.setIgnoreNavigation
import com.session.support.api.RequestSupportGetTicket
import com.session.support.api.RequestSupportTickets
import com.session.support.api.SupportApi.TicketParams
import com.session.support.tickets.TicketNavigator
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import java.util.Date

@SuppressLint("ResourceType")
public class UIScreenSupportMessenger(context: Context,
                                      val ticketId: Int,
                                      private var ticketParams: TicketParams?) : BaseScreen(context), IScreenHasSupportButton, IScreenCanReceiveUpdate {

    /**
     * Stays null until initTicket or handle sets it; getTitle falls back to the cached category
     * name and then to a fixed string.
     */
    private var title: String? = null
    /**
     * Passed to the create screen as the preselected category, or as -1 while it is still null.
     */
    private var categoryId: Int? = null
    /**
     * Three states: null means unknown and hides both bottom controls, true means closed and false
     * means open (see checkLayout).
     */
    private var isClosed: Boolean? = null

    private val listOfMessages: UISessionRequestRecycle
    private val frameBottom: RelativeLayout
    private val buttonNew: UIButtonMigration
    private val editMessage: UIPanelChatEditor

    /**
     * Cleared after every matching event in handle; it only causes a scroll when the message count
     * has not changed.
     */
    private var needToScroll = false

    /**
     * The last seen length of the cached "messages" array, used in handle to detect new messages.
     */
    private var lastMessagesCount = 0

    /**
     * Makes the first adapter set that has ticket data scroll to the bottom once, without
     * animation.
     */
    private var needFirstToScroll = false

    /**
     * Stays null if no IChatMessageHelper is registered, which turns off local comments and
     * swipe-to-delete.
     */
    private var messagesProvider: IChatMessageProvider? = null

    init {
        needFirstToScroll = true

        listOfMessages = UISessionRequestRecycle(context)
        frameBottom = RelativeLayout(context)
        buttonNew = UIButtonMigration(context)
            .also {
                it.setText(getStr("ui_support_create_new_ticket"))
                it.click {
                    // Navigation is marked as ignored before the create screen opens.
                    this@UIScreenSupportMessenger.setIgnoreNavigation()
                    TicketNavigator.showCreateTicketScreen(context, null, categoryId ?: -1)
                }
            }

        //region editMessage
        editMessage = UIPanelChatEditor(context, false, true)
        //endregion

        background = DrawableChatBackground()

        // The skip id is set before any lookup. With params given, initTicket runs at once.
        // Otherwise the ticket list is requested and the item whose "id" equals ticketId is turned
        // into params; if no item matches, initTicket never runs.
        RequestSupportTickets.let { helper ->
            helper.setSkipTicketId(ticketId)
            ticketParams?.also { initTicket(it) }
            if (ticketParams == null)
                setRequest(helper, helper.Args(null)) {
                    it.searchItem("items") { it, _ ->
                        it.int("id") == ticketId
                    }?.also {
                        TicketNavigator.getTicketParams(it)?.also {
                            initTicket(it)
                        }
                    }
                }
        }
    }

    /**
     * For example, ticketId 42 gives "/support/42".
     */
    override fun getInAppUrl(): String {
        return "/support/$ticketId"
    }

    override fun getTitle(): CharSequence {
        // Order of resolution: a title already set, then the cached category name, then the fixed
        // fallback string. The result is stored, so later calls skip the cache until handle
        // replaces it.
        title = title ?: RequestSupportGetTicket.getCacheData(ticketParams)?.getString(null, "category", "name")
            ?: getStr("ui_support_create_ticket_title")
        return title ?: getStr("ui_support_create_ticket_title")
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun hasSupportButton(): Boolean {
        return false
    }

    /**
     * Removes stickerRegex matches and trims. A comment made only of stickers or whitespace copies
     * nothing.
     */
    private fun actionShowMenu(comment: DataPostComment) {
        comment.comment.orEmpty()
            .replace(stickerRegex, "")
            .trim()
            .takeIf { it.isNotEmpty() }
            ?.also {
                copyToClipboard(it, true)
            }
    }

    private fun checkLayout() {
        when (isClosed) {
            // The state is not known yet, so neither control is shown, which avoids offering the
            // wrong action.
            null -> {
                buttonNew.gone()
                editMessage.gone()
            }
            true -> {
                buttonNew.visible()
                editMessage.gone()
            }
            else -> {
                buttonNew.gone()
                editMessage.visible()
            }
        }
    }

    /**
     * Builds one list item from a server message. The id defaults to 0 and is reused as the
     * counter subset id, and the counter key comes from the ticket id.
     */
    private fun getCommentItem(params: TicketParams, dynamic: DataResultDynamic): DataPostComment {
        return DataPostComment().also {
            it.id = dynamic.getInteger(0, "id")
            it.counterKey =  ICountersHelper.getSupportCount(params.ticketId)
            it.counterSubsetId = it.id
            it.created = dynamic.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "create_date")
            // A missing "is_by_ticket_owner" defaults to true, so such a message is shown as the
            // user's own.
            if (dynamic.getBoolean(true, "is_by_ticket_owner"))
                it.user = DataPostUser().also {
                    val user = requestProfile.cacheData
                    if (user != null) {
                        it.id = user.id
                        it.name = user.name
                        it.surname = user.surname
                        it.photo = user.photo
                    } else {
                        it.id = DataPostUser.UnkhownMyself
                        it.name = getStr("you")
                        it.surname = null
                        it.photo = null
                    }
                }
            else
                it.user = DataPostUser().also {
                    // Support replies share one fixed id and use the same string key as the
                    // screen's fallback title.
                    it.id = DataPostUser.SupportUser
                    it.name = getStr("ui_support_create_ticket_title")
                }
            it.comment = dynamic.getString(null, "message")
        }
    }

    private fun initTicket(ticketParams: TicketParams) {
        this.ticketParams = ticketParams
        title = ticketParams.title
        isClosed = ticketParams.isClosed
        categoryId = ticketParams.categoryId
        // The provider is set up before the list function below, because that function reads its
        // local comments on every load.
        messagesProvider = Helpers.get(IChatMessageHelper::class.java)?.setupChatMessaging(
            ChatMessageType.Support,
            this,
            Args(ticketParams.ticketId, ticketParams.uuid))

        listOfMessages.setIsTopToBottomList(false)
        // Builds the list on each load from the ticket cache. If that cache is empty, it uses the
        // matching item from the cached ticket list, which may hold a full "messages" array or
        // only "last_message". Local comments are then added and the whole list is sorted.
        listOfMessages.setCustomGetListFunction { _, args ->
            val params = args.getOrNull(0) as? TicketParams
            // This shadows the class field. It is 0 when the args hold no TicketParams, and then
            // no list item can match.
            val ticketId = params?.ticketId ?: 0
            val list = DataCommentList()
            list.comment = ArrayList()
            val cache = RequestSupportGetTicket.getCacheData(*args)
            if (cache != null) {
                cache.itterate("messages", DataResultDynamic.ItemFilter { message, _ ->
                    list.comment.add(getCommentItem(ticketParams, message))

                    // an attached image goes as a separate comment placed just before the message
                    message.getString(null, "image")?.also { image ->
                        list.comment.add(getCommentItem(ticketParams, message).also {
                            // The copy's created time is one millisecond earlier than the
                            // message's own.
                            it.created = it.created?.let { Date(it.time.dec()) }
                            it.comment = CoreConst.DomainOnly() + image
                        })
                    }
                    // The filter always returns false here.
                    false
                })
            } else {
                RequestSupportTickets.let { helper ->
                    val cache = helper.getCacheData(*helper.Args(null))
                    if (cache != null) {
                        cache.itterate("items", DataResultDynamic.ItemFilter { item, e ->
                            if (item.getInteger(null, "id") == ticketId) {
                                (item.getItemsArray("id", null, false, "messages", "{index}")
                                    ?: item.getItem("id", null, "last_message")?.let { arrayListOf(it) })?.forEach { message ->
                                    list.comment.add(getCommentItem(ticketParams, message))

                                    message.getString(null, "image")?.also { image ->
                                        list.comment.add(getCommentItem(ticketParams, message).also {
                                            // In this path the image copy is set 1000 earlier than
                                            // its message.
                                            it.created = it.created?.let { Date(it.time - 1000) }
                                            it.comment = CoreConst.DomainOnly() + image
                                        })
                                    }
                                }
                                // Stops the iteration once the matching ticket is found.
                                e.setBreak()
                            }
                            false
                        })
                    }
                }
            }
            messagesProvider?.localComments?.also {
                list.comment.addAll(it)
            }
            list.sortComments()
            ArrayList<Any>().also { result ->
                result.addAll(list.comment)
                counters.appendItemNewMessagesIfNeed(this, result, "support_count")
                // This cache is the outer RequestSupportGetTicket one. The "no data" row appears
                // only when ticket data has loaded but yields no comments, so it is not shown
                // while data is still missing.
                if (list.comment.isEmpty() && cache != null) {
                    result.add(DataItemNoDataFix(getStr("no_data")))
                }
            }

        }
        // Refreshes every 60 * 1000, and an automatic request is allowed only while the activity
        // is in the foreground.
        listOfMessages.setAutoRefreshInterval(60 * 1000)
        listOfMessages.setAutoRequestCallback {
            BaseApp.isActivityForeground
        }
        listOfMessages.setAnimationDuration(150)
        listOfMessages.setOnAfterAdapterSet {
            // Waits until ticket data is cached, so an empty first adapter does not use up the
            // one-time scroll.
            if (needFirstToScroll && RequestSupportGetTicket.hasCache(ticketParams)) {
                listOfMessages.scrollToBottom(false)
                needFirstToScroll = false
            }
        }

        listOfMessages.setActionListener(DataPostComment.ActionShowMenu) { _, _, item ->
            actionShowMenu(item as DataPostComment)
        }
        listOfMessages.setActionListener(DataPostComment.ActionClickUser) { _, _, _ ->
        }
        listOfMessages.isEnabled = false
        // Only DataPostComment items that the provider reports as local can be swiped away, and
        // the provider performs the deletion.
        listOfMessages.setSwipeToDeleteListener({
            it is DataPostComment && messagesProvider?.isLocalComment(it) == true
        }) { item, _ ->
            messagesProvider?.performDeleteLocalComment(item as DataPostComment)
        }
        // The list sits above the bottom frame. Inside the frame, the button comes first and the
        // editor is placed below it, and only one of them is visible at a time.
        addView(listOfMessages, LPR.create()
            .above(frameBottom)
            .get())

        addView(frameBottom, LPR.createMW()
            .bottom()
            .get())

        frameBottom.addView(buttonNew, LPR.createMW()
            .marginBottom(RealSizes.d5)
            .get())

        frameBottom.addView(editMessage, LPR.createMW()
            .below(buttonNew)
            .get())

        listOfMessages.associatedWithCounter = "support_count"
        // The data source is bound to ticketParams before the update is requested, so the first
        // load uses this ticket's arguments.
        listOfMessages.setDataAsync(RequestSupportGetTicket, ticketParams)
        listOfMessages.requestUpdate()

        // When initTicket runs from the constructor, the view is not attached yet;
        // onAttachedToWindow then calls checkLayout instead.
        if (isAttached) {
            this.searchNavShell()?.also {
                it.setupIconsAndTitle()
            }
            checkLayout()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isClosed == null) {
            // Only fills in the state when initTicket has not set it. A status_id of 4 counts as
            // closed. A missing cache or status leaves the state unknown.
            isClosed = RequestSupportGetTicket.getCacheData(ticketParams)?.getInteger(null, "status_id")?.let { it == 4 }
        }
        checkLayout()
    }

    /**
     * Reacts only to OK results whose token matches this ticket's token, so results for other
     * tickets are ignored.
     */
    override fun handle(eventCode: Int, data: Any?) {
        RequestSupportGetTicket.let { helper ->
            if (helper.hasOKEvent(eventCode) && helper.getResultFromParam(data).token == helper.getToken(ticketParams)) {
                categoryId = helper.getCacheData(ticketParams)?.getInteger(null, "category", "id") ?: categoryId
                // Unlike onAttachedToWindow, this gives false, not null, when the cache or status
                // is missing, so the editor is shown.
                isClosed = helper.getCacheData(ticketParams)?.getInteger(null, "status_id") == 4
                checkLayout()

                val newTitle = helper.getCacheData(ticketParams)?.getString(null, "category", "name")
                    ?: title
                    ?: getStr("ui_support_create_ticket_title")
                // The nav shell title is refreshed only when the resolved title has changed.
                if (title != newTitle) {
                    title = newTitle
                    searchNavShell()?.setupTitle()
                }

                val messagesLen: Int = helper.getCacheData(ticketParams)?.getLength(0, "messages") ?: 0
                // For example, if lastMessagesCount is 0 and the cache now holds 3 messages, the
                // list scrolls with animation and 3 is stored. A later event with 3 messages
                // scrolls only if needToScroll is set.
                if (lastMessagesCount != messagesLen) {
                    lastMessagesCount = messagesLen
                    listOfMessages.scrollToBottom(true)
                } else if (needToScroll) {
                    listOfMessages.scrollToBottom(true)
                }
                needToScroll = false
            }
        }
    }

    /**
     * Any update triggers a reload of the list, and the payload is not read.
     */
    override fun onReceiveUpdate(data: DataResultDynamic) {
        listOfMessages.requestUpdate()
    }
}
