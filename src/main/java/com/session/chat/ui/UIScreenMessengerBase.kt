/*
 * Abstract chat screen that shows one conversation's messages in a recycler list, with a reply
 * editor at the bottom and a hidden store banner at the top. Subclasses supply the history
 * request, the chat lookup, the counter key and the message type. Each time the list is rebuilt,
 * the custom list function merges pending sends, messages from the cached dynamic response and
 * provider-local comments into one sorted list, and also copies the newest message into the chat
 * object. Scrolling schedules a debounced read receipt, and live updates either patch the cached
 * read and delivered dates or trigger a refresh. Three flags decide whether the next successful
 * load scrolls to the bottom.
 */
package com.session.chat.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.session.chat.api.ChatApi
import com.session.chat.api.RequestChatConversationList
import com.session.chat.api.RequestChatMessageDelete
import com.session.core.Events
import com.session.core.runUrl
import com.session.core.sendEvent
import com.session.core.api.RequestDynamic
import com.session.core.api.requestProfile
import com.session.core.data.ChatStatus
import com.session.core.data.DataCommentList
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.drawable.DrawableChatBackground
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.showSelector
import com.session.core.extensions.stickerRegex
import com.session.core.extensions.toast
import com.session.core.extensions.visible
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.IChatMessageHelper
import com.session.core.interfaces.IChatMessageProvider
import com.session.core.interfaces.ISupportHelper
import com.session.core.interfaces.counters
import com.session.core.ui.DataForComment
import com.session.core.ui.UIPanelChatEditor
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenCanReceiveUpdate
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.getUITopFrame
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ResponceUtil
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.TimeUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.int
import java.util.Date

@SuppressLint("ResourceType")
abstract class UIScreenMessengerBase(context: Context, val chatId: Int) : BaseScreen(context), IScreenGetUrl,
    IScreenCanReceiveUpdate {

    /**
     * Guards the "no one here" delete dialog so list rebuilds cannot stack copies of it; it is set
     * before the dialog shows and cleared by the dialog's close callback.
     */
    private var isDeleteChatDialogOpened = false
    /**
     * Assigned first thing in init, because the list builder, the read receipt runnable and the
     * update handlers all go through it.
     */
    protected lateinit var listView: UISessionRequestRecycle

    /**
     * Publish date of the newest message whose read mark was requested, so a receipt is sent only
     * when the last visible message is newer than this; it is set before the request returns and
     * rolled back on error.
     */
    private var lastReadSentOk: Date? = null

    override fun getInAppName(): String? {
        return null
    }

    /**
     * Read only through requestMessageHistory. onReceiveUpdate and actionShowMenu cast it with a
     * plain as, so subclasses must return a RequestDynamic here.
     */
    abstract val messageHistoryRequest: IListRequest

    /**
     * Chat object whose last_message fields are overwritten with the newest message on every
     * rebuild; returning null skips that step.
     */
    abstract fun findChatObject(): DataResultDynamic?

    abstract val counterSubsetKey: String?

    abstract val chatMessageType: ChatMessageType
    abstract val postMessageRequest: RequestDynamic


    override fun getInAppContent(): String? {
        return null
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    /**
     * Lazy, so the subclass getter is called once and every caller shares the same request
     * instance.
     */
    private val requestMessageHistory: IListRequest by lazy { messageHistoryRequest }


    /**
     * Causes the first non-empty adapter set to jump to the bottom without animation.
     */
    private var flagNeedFirstScroll = true
    /**
     * Causes the first OK event from the history request to scroll to the bottom with animation.
     */
    private var flagNeedScroll = true
    /**
     * Set by non-status updates, so the OK event that follows the refresh calls
     * scrollToBottomIfNeed instead of forcing a scroll.
     */
    private var flagScrollIfNeed = false

    private val uiSendPanel: UIPanelChatEditor

    /**
     * Placed at the start of every rebuilt list; the builder copies it, so adding the server
     * messages never changes this list.
     */
    private val listSending = ArrayList<DataPostComment>()
    /**
     * Ids deleted from this screen; the builder skips them, so a deleted message disappears even
     * while the cache still holds it.
     */
    private val listDeleted = ArrayList<Int>()


    /**
     * Comes from the registered IChatMessageHelper, and is null when Helpers has none. It supplies
     * local comments and deletes them.
     */
    private val provider: IChatMessageProvider?

    private var workRunnable: Runnable? = null
    /**
     * Debounces receipts: any pending run is removed and the same runnable is posted again, so a
     * burst of scroll events sends at most one receipt, one second after the last event.
     */
    private fun postReadMessages(delay:Long = 1000L) {
        workRunnable?.also {
            handler?.removeCallbacks(it)
            workRunnable = null
        }
        workRunnable = runnable
        this.postDelayed(runnable, delay)
    }

    private val runnable = Runnable {
        try {
            val lm = listView.getLinearLayoutManager()
            // The last visible row stands for everything above it, so a single receipt per scroll
            // covers the whole visible history.
            val index = lm.findLastVisibleItemPosition()
            val item = listView.getAdapter().getOrNull(index)
            if (item is DataPostComment) {
                // Only messages that carry a post_id can be marked read, because that id is the
                // argument of requestPostRead.
                if (item.post_id != null) {
                    val itemDate = item.created
                    if (itemDate != null) {
                        // Example: if the last receipt covered 10:00 and the visible message is
                        // from 10:05, a receipt is sent; after scrolling up to a 09:58 message,
                        // before() is false and nothing is sent.
                        if (lastReadSentOk == null || lastReadSentOk!!.before(itemDate)) {
                            // The new date is stored before the request finishes, so scrolls
                            // during the call do not send the same receipt twice.
                            val lastValue = lastReadSentOk
                            lastReadSentOk = item.created
                            ChatApi.requestPostRead.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                                override fun onSuccess(response: Request.Response<DataResultDynamic>?) {

                                }

                                override fun onError(response: Request.Response<DataResultDynamic>?) {
                                    if (lastReadSentOk == item.created) { //cleanup only if itemTime not changed
                                        // Rolling back lets the next scroll retry the same
                                        // message.
                                        lastReadSentOk = lastValue
                                    }
                                }
                            }, item.post_id!!)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure, for example in the layout lookup, is logged and swallowed so the posted
            // callback cannot crash the UI thread.
            Logger.send("ErrorMarkRead", e)
        }
    }

    override fun onReceiveUpdate(data: DataResultDynamic) {
        val eventType = data.getString("update", "type")
        if (eventType == "status") {
            // A status update patches the cached history in place instead of fetching it again;
            // with no cache there is nothing to patch.
            val adapter = (requestMessageHistory as RequestDynamic).getCacheData(chatId)
            if (adapter != null) {
                // state is used as an index into ChatStatus; a value out of range is ignored, and
                // a missing state reads as 0, which selects the first constant.
                val status = ChatStatus.values().getOrNull(data.getInteger(0, "state").toInt())
                if(status != null) {
                    val updated = data.getString(null, "updated")
                    if(updated != null) {
                        when(status) {
                            // READ and DELIVERED write the dates that getStatuses reads back on
                            // the next rebuild; other statuses change nothing, but the cache is
                            // still saved.
                            ChatStatus.READ -> adapter.setString(updated, "read_quorum_date")
                            ChatStatus.DELIVERED -> adapter.setString(updated, "received_quorum_date")
                            else-> null
                        }
                        (requestMessageHistory as RequestDynamic).saveStorage(chatId)
                    }
                }
            }
            // Runs for every status event, even one that patched nothing, so the builder
            // recomputes the ticks from the cache.
            listView.reloadAdapter()
        } else {
            // Every other update type fetches again, and the flag makes the resulting OK event
            // scroll only when scrollToBottomIfNeed allows it.
            flagScrollIfNeed = true
            listView.requestUpdate()
        }
    }

    override fun handle(eventId: Int, data: Any?) {
        if (requestMessageHistory.hasOKEvent(eventId)) {
            // Both flags are checked on the same OK event, so a first load and a pending update
            // can each trigger their own scroll.
            if (flagNeedScroll) {
                flagNeedScroll = false
                listView.scrollToBottom(true)
            }
            if (flagScrollIfNeed) {
                flagScrollIfNeed = false
                listView.scrollToBottomIfNeed(true, 3)
            }
        } else if (Events.eventClickComment == eventId) {
            // The cast assumes that this event always carries a DataPostComment.
            val comment = data as DataPostComment

            val commentId = comment.id.toInt()
            // When a message has a company, the company name is shown instead of the author's
            // username.
            val userName = comment.company?.name ?: comment.user.getUsername()
            val text = comment.comment
            uiSendPanel.answerFor(DataForComment(commentId, comment.company != null, userName, text))
        }
    }

    // a random message id is generated when none is given
    fun args(chatId: Int, text: String, randomId: Int?): Array<Any> {
        // The generated id lies between 0 and Int.MAX_VALUE; for example, 0.5 gives 1073741823
        // after truncation.
        return Request.Args(chatId, text, randomId ?: (Math.random() * Int.MAX_VALUE).toInt())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels a pending receipt so the runnable does not read the list after the screen has
        // left the window.
        workRunnable?.also {
            handler?.removeCallbacks(it)
            workRunnable = null
        }
    }

    /**
     * Store banner; its visibility is updated on every list rebuild from getStoreId.
     */
    private val uiTopFrame: RelativeLayout

    init {
        listView = getUIRecycle(this).apply {
            // Every scroll callback, including the ones caused by scrollToBottom, reschedules the
            // read receipt.
            recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    postReadMessages()
                }
            })
        }
        uiSendPanel = UIPanelChatEditor(context, true, true)
        getUIBottomFrame(this)
            .addView(uiSendPanel, LPR.createMW().get())

        val helper = Helpers.get(IChatMessageHelper::class.java)
        // The provider is set up with this screen and the chat id; the builder and swipe-to-delete
        // use it when it is not null.
        provider = helper?.setupChatMessaging(chatMessageType, this, Args(chatId))

        uiTopFrame = getUITopFrame(this).apply {
            setBackgroundColor(0xFF613BFE.toInt())
            // Hidden from the start; the list builder shows it once the cached history has a store
            // id.
            gone()
            this.addView(TextView(context).apply {
                setPadding(
                    RealSizes.d16, RealSizes.d10,
                    RealSizes.d40, RealSizes.d10
                )
                PaintsSessia.SetWhite(this, 16)
                text = getStr("go_to_the_store")
            }, LPR.createMW().get())
            addView(BitmapPaintGetterView(context).apply {
                getter.setResource("R.drawable.ic_spinner_arrow")
            }, LPR.create(RealSizes.d20, RealSizes.d20).centerV().right().marginRight(RealSizes.d12).get())

            // The store id is read at tap time, so the link follows the latest cached history.
            click()
            {
                "/store/${getStoreId()}".runUrl()
            }
        }

        setBackgroundSafe(DrawableChatBackground())

        listView.setEnabled(false)
        listView.setIsTopToBottomList(false)
        listView.setAnimationDuration(150)

        // Runs on each rebuild. It takes pending sends, then cached server messages that are not
        // deleted, then local comments, sorts them all, and finally lets counters insert its
        // new-messages marker.
        listView.setCustomGetListFunction { request, requestArgs ->
            val list = ArrayList<Any>()
            val data = DataCommentList()
            data.comment = ArrayList(listSending)
            val dyn = request as? RequestDynamic
            val result = dyn?.getCacheData(*requestArgs)
            if (result != null) {
                // The read and delivered dates are parsed once per rebuild and shared by every
                // message.
                val status = getStatuses(result)
                val currentMyUserId = requestProfile.getCacheData()?.id
                val users = getUsers(result)
                val c = counterSubsetKey
                if(getStoreId() != null) uiTopFrame.visible() else uiTopFrame.gone()
                result.itterate("message_list") { it, _ ->
                    val itemComment = DataPostComment()
                    itemComment.id = it.getInteger(0,"id")
                    itemComment.counterKey = c
                    itemComment.created = it.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "publish_date")
                    // an author missing from the user list gets an empty user
                    itemComment.user  = it.getInteger(null, "user_id")?.let { users[it.toInt()] } ?: DataPostUser()
                    itemComment.comment =  it.getString(null,"text")
                    // Only the current user's own messages get a tick status; messages from others
                    // keep a null status.
                    if(currentMyUserId == itemComment.user.id)  {
                        itemComment.status = getStatus(itemComment.created, status)
                    }
                    if(!listDeleted.contains(itemComment.id))
                        data.comment.add(itemComment)
                    false
                }
                // Local comments are added before sorting, so they mix with the server messages in
                // sortComments order.
                provider?.localComments?.also { data.comment.addAll(it) }
                data.sortComments()
                // The last item after sorting becomes the chat's last_message, including a pending
                // or local comment if that is the one that ends the list.
                data.comment.lastOrNull()?.also { lastComment ->
                    findChatObject()?.also { chat ->
                        // copy the newest message into the chat's last_message
                        chat.setDate(lastComment.created, "yyyy-MM-dd'T'HH:mm:ssZ", "last_message", "publish_date")
                        chat.setInteger(lastComment.user?.id, "last_message", "user", "id")
                        chat.setString(lastComment.user?.name, "last_message", "user", "name")
                        chat.setString(lastComment.user?.surname, "last_message", "user", "surname")
                        chat.setString(lastComment.comment, "last_message", "text")
                    }
                }
                // offer to delete a channel with no other users and no messages that was created over a day ago
                val rawChat = RequestChatConversationList.getCacheData()?.searchItem("items") { it, _ ->
                    it.int("channel_member", "channel","id") == chatId
                }
                // A create date that cannot be found becomes 0, so the one-day check below passes
                // for any such chat.
                val createDateMills: Long = rawChat?.getDate("yyyy-MM-dd'T'HH:mm:ssZ","channel_member", "channel","create_date")?.time ?: 0L
                if (!isDeleteChatDialogOpened) {
                    if (chatMessageType == ChatMessageType.ChatChannel) {
                        if (users.isEmpty() && data.comment.isEmpty()) {
                            // Example: a channel created at time T is offered for deletion only
                            // once the current time passes T + dayInMilliseconds.
                            if (createDateMills + TimeUtils.dayInMilliseconds < System.currentTimeMillis()) {
                                isDeleteChatDialogOpened = true
                                DialogMessage.show(context,
                                        getStr("warning"),
                                        getStr("chat_no_one_here_but_you_message"),
                                        true,
                                        getStr("dialog_bt_delete"),
                                        {
                                            showProgress(
                                                    ChatApi.deleteChatChannel,
                                                    Args(chatId))
                                            {
                                                // After the channel is deleted, the screen asks to
                                                // go back and shows a confirmation toast.
                                                Events.requestBack.sendEvent()
                                                ShortcutBaseT.show(getStr("done"))
                                            }
                                        }, getStr("no")) {}
                                        .setCloseCallback {
                                            isDeleteChatDialogOpened = false
                                        }
                            }
                        }
                    }
                }
            }
            // Only the comments become rows; counters may then add a marker for the chat_count
            // counter.
            list.addAll(data.comment)
            counters.appendItemNewMessagesIfNeed(this, list, "chat_count")

            list
        }

        // Runs after each adapter set; the first one that has items positions the list at the
        // newest message without animation.
        listView.setOnAfterAdapterSet { list ->
            if(list.isNotEmpty() && flagNeedFirstScroll) {
                flagNeedFirstScroll = false
                listView.scrollToBottom(false)
            }
        }

        listView.setActionListener(DataPostComment.ActionShowMenu) { it, index, data ->
            actionShowMenu(context, index, data as DataPostComment)
        }

        listView.setActionListener(DataPostComment.ActionClickUser) { it, index, data ->
            ( data as? DataPostComment)?.user?.id?.also {
                "/user/$it".runUrl()
            }
        }

        // Swipe is allowed only for the current user's messages that have an id.
        listView.setSwipeToDeleteListener({
            it is DataPostComment && it.id != null && it.user.id == requestProfile.getCacheData()?.id
        },{ it, swipeAction ->
            val data = it as DataPostComment

            val provider = provider
            // Provider-local comments are removed through the provider directly, with no dialog
            // and no server call.
            if(provider != null && provider.isLocalComment(data)) {
                provider.performDeleteLocalComment(data)
            } else {
                DialogMessage.show(context,
                        getStr("warning"),
                        getStr("chat_delete_message_warning"),
                        false,
                        getStr("yes"),
                        {
                            RequestChatMessageDelete.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                                override fun onSuccess(response: Request.Response<DataResultDynamic>?) {
                                    // On success the id is hidden locally first, then the adapter
                                    // is rebuilt and a refresh is requested.
                                    listDeleted.add(data.id)
                                    listView.reloadAdapter()
                                    listView.requestUpdate()
                                }
                                override fun onError(response: Request.Response<DataResultDynamic>?) {
                                    toast(ResponceUtil.GetError(response))
                                    // Cancelling the swipe brings the row back when the server
                                    // delete fails.
                                    swipeAction.cancel()
                                }
                            }, *RequestChatMessageDelete.Args(data.id.toInt()))
                        }, getStr("no")) {
                    // Declining the dialog also cancels the swipe, so the row is not left half
                    // removed.
                    swipeAction.cancel()
                }
            }
        })

        listView.associatedWithCounter = "chat_count"
        // Starts the async load with chatId as the request argument, the same key that
        // getCacheData(chatId) reads elsewhere.
        listView.setDataAsync(requestMessageHistory, chatId)
    }

    /**
     * A missing date in the history response becomes null, and getStatus then skips that tier.
     */
    private fun getStatuses(data:DataResultDynamic): ChatReadStatus {
        return ChatReadStatus(data.getDate("yyyy-MM-dd'T'HH:mm:ssZ","received_quorum_date"),
                data.getDate("yyyy-MM-dd'T'HH:mm:ssZ","read_quorum_date"))
    }

    /**
     * Example: for a message created at 10:00, with read at 09:59 and delivered at 10:01, the
     * result is DELIVERED; if read were 10:00 it would be READ; with no created date the result is
     * null.
     */
    private fun getStatus(created: Date?, status: ChatReadStatus): ChatStatus? {
        if(created == null) return null
        val readTime  = status.lastRead
        val deliveredTime = status.lastReceived

        return when {
            readTime != null && created <= readTime -> ChatStatus.READ
            deliveredTime != null && created <= deliveredTime -> ChatStatus.DELIVERED
            else -> ChatStatus.SENT
        }
    }

    /**
     * The map is keyed by each user_list item's id, so authors are found by the message's user_id.
     */
    private fun getUsers(data:DataResultDynamic): Map<Int, DataPostUser> = data.getItemsArray("id", null, false, "user_list", "{index}").associate {
        it.id.toInt() to createUserFromData(it)
    }

    private fun createUserFromData(it: DataResultDynamic.DataItemDynamic) = DataPostUser().apply {
        this.id = it.id
        this.name = it.getString(null, "name")
        this.surname = it.getString(null, "surname")
        this.photo = it.getString(null, "photo")
        // Last login and online state are filled only for other users, never for the current user.
        if (this.id != requestProfile.getCacheData()?.id) {
            this.last_login_date = it.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "last_login_date")
            this.is_online = it.bool("is_online")
        }
    }

    override fun canNavigateToInAppUrl() = true

    data class DataAction(val title:String, val callback:()->Unit)
    /**
     * Builds the message menu from the raw cached item; a message that is not in the cache, such
     * as a pending or local one, shows no menu.
     */
    private fun actionShowMenu(context: Context, index: Int, data: DataPostComment) {
        val requestDynamic = requestMessageHistory as RequestDynamic
        requestDynamic.getCacheData(chatId)?.apply {
            // The menu reads the raw cached item with the message's id for its text, author and ids.
            searchItem("message_list") { it, _ -> it.getInteger(0, "id") == data.id }?.also { post ->
                val text = post.getString("","text")
                // Sticker markup is stripped, so a message made only of stickers gets no copy
                // action.
                val copyText = text.replace(stickerRegex,"").trim()

                val userId = post.getInteger(null, "user_id")

                val myUserId = requestProfile.getCacheData()?.id
                val isMyMsg = userId == myUserId
                val list = ArrayList<DataAction>()

                if(copyText.isNotEmpty()) list.add(DataAction(getStr("chat_message_menu_copy")) { copyToClipboard(copyText, true) })


                // The current user's own messages get delete; other messages get report, but only
                // when an ISupportHelper is registered.
                if(isMyMsg) {
                    list.add(DataAction(getStr("chat_message_menu_delete")) {
                        DialogMessage.show(context,
                                getStr("warning"),
                                getStr("chat_delete_message_warning"),
                                false,
                                getStr("yes"),
                                {
                                    // The id is taken from the cached item, and its delete
                                    // succeeds the same way as a swipe delete.
                                    val idToRemove = post.getInteger(null, "id")?.toInt()
                                    if(idToRemove != null) {
                                        showProgress(RequestChatMessageDelete, RequestChatMessageDelete.Args(idToRemove)) {
                                            listDeleted.add(idToRemove)
                                            listView.reloadAdapter()
                                            listView.requestUpdate()
                                        }
                                    }
                                }, getStr("no")) {
                        }
                    })
                } else Helpers.get(ISupportHelper::class.java)?.also {supportHelper ->
                    if(post.getInteger(null, "user_id") != requestProfile.getCacheData()?.id) {
                        list.add(DataAction(getStr("report_content")) {
                            val strings = ArrayList<String>()
                            data.user?.username?.also {
                                strings.add(getStr("complain_about_user").replace("%s", it))
                            }
                            post.getInteger(null, "id")?.also {
                                strings.add(getStr("complain_about_comment"))
                            }
                            // Example: with chatId 42 and author id 42 the details begin "chat:
                            // with user"; otherwise they carry the numeric chat id.
                            val details = "chat: ${(if(userId != null && chatId == userId) "with user" else chatId)} ${data.user?.username} (id: ${data.user?.id})"
                            supportHelper.showComplaintScreen(context, strings, details)
                        })
                    }
                }
                // The selector is shown only if there is at least one action, and the chosen index
                // maps back to the matching callback.
                if(list.size > 0) {
                    list.map { it.title }.showSelector(context, getStr("chat_message_menu")) {
                        list.getOrNull(it)?.callback?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Accepts store either as a plain integer or as an object with an id; the result is null
     * without a cache or when the request is not a RequestDynamic.
     */
    protected fun getStoreId(): Int? {
        return (requestMessageHistory as? RequestDynamic)?.getCacheData(chatId)?.run {
            int("store") ?: int("store","id")
        }
    }

}
