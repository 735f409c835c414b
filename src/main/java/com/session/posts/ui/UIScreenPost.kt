/*
 * Shows one post with its comments in a single list, plus a comment editor pinned below it. A
 * request component loads the post by id and passes each result to onSetValue, which stores the
 * post, refreshes the shell's icons and title, and binds the list to RequestComments. The list's
 * custom get-list function builds the post's items, swaps playable video slides for player items,
 * and then appends the cached server comments and any local comments, each with its row actions.
 * Auto-scrolling to a target comment is driven by toComments and commentId, on the first adapter
 * set and in tryScroll after comment loads. Any touch or drag cancels it.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.session.core.AppConst
import com.session.core.Core
import com.session.core.Events
import com.session.core.Urls
import com.session.core.runUrl
import com.session.core.sendEvent
import com.session.core.api.requestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataCommentList
import com.session.core.data.DataPost
import com.session.core.data.DataPostComment
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.ProgressDialogView
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.async
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getStickerRegex
import com.session.core.extensions.getStr
import com.session.core.extensions.isMediaUrl
import com.session.core.extensions.isStickerOnly
import com.session.core.extensions.performAction
import com.session.core.extensions.sendReferal
import com.session.core.extensions.showSelector
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IChatMessageHelper
import com.session.core.interfaces.IChatMessageProvider
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.ISupportHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.counters
import com.session.core.interfaces.exoPlayer
import com.session.core.ui.DataForComment
import com.session.core.ui.UICheckBox
import com.session.core.ui.UIItemComment
import com.session.core.ui.UIPanelChatEditor
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ResponceUtil
import com.session.core.utils.Tags
import com.session.core.utils.Tests
import com.session.core.utils.socket.SocketHelper
import com.session.posts.ComponentScreenPostStat
import com.session.posts.PostDrawables
import com.session.posts.PostItemBuilder
import com.session.posts.getFitAspect
import com.session.posts.isPlayableVideoSlide
import com.session.posts.api.PostsApi
import com.session.posts.api.RequestComments
import com.session.posts.api.RequestPostAddUpdate
import com.session.posts.data.DataItemTagImage
import com.session.posts.data.DataResultComments
import com.session.posts.ui.edit.UIScreenCreatePost
import com.garraria.AbstractActivity
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ResourceStrings
import com.garraria.ShortcutBaseT
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.UIArrayRecycle
import com.garraria.recycle.UIRequestRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.Locale

@SuppressLint(value = ["ResourceType", "ViewConstructor"])
@Keep
class UIScreenPost(ctx: Context, val postId:Int, private var commentId:Int? = null, post:DataPost? = null, isOpenComments:Boolean? = null): BaseScreen(ctx), AbstractActivity.ActivityHandler, IScreenGetUrl {
    /**
     * The action keys and the static helpers that build the per-comment menu and the moderator
     * delete dialog live here. The helpers take the screen as a parameter so they can reach its
     * comment panel, list and post.
     */
    companion object {
        private const val ActionShowComment = "ActionShowComment"
        private const val ActionUnblockUser = "ActionUnblockUser"
        /**
         * Sets how many auto-refresh ticks must pass before a comments request while the socket is
         * connected. It is read by isNeedRequest below.
         */
        private const val ConstCounterWSMax = 6

        /**
         * Collects menu entries in a fixed order, each added only when its condition on the
         * comment and the viewer holds. A selector is shown only for two or more entries. Because
         * "ask" is always added first, a one-entry menu runs the reply action directly.
         */
        private fun actionShowMenu(screen: UIScreenPost, item: UIItemComment, comment: DataPostComment) {
            val rawComment = comment.comment ?: ""
            // Copy text is the comment with sticker markup stripped and trimmed. A sticker-only
            // comment therefore yields empty text and gets no copy entry.
            val text = getStickerRegex().replace(rawComment, "").trim()
            val isModer = Tags.TAG_MODERATOR_COMMENTS.get()
            val items = ArrayList<ActionMenuItem>()
            items.add(ActionMenuItem(getStr("ask")){
                EventsUtils.Event(Events.eventClickComment, comment)
            })
            if(text.isNotEmpty()) {
                items.add(ActionMenuItem(getStr("chat_message_menu_copy")){
                    text.copyToClipboard(true)
                })
            }
            // Editing is offered only for editable comments that are neither sticker-only nor a
            // media URL.
            if(comment.is_editable == true && !comment.comment.isStickerOnly() && !comment.comment.isMediaUrl()){
                items.add(ActionMenuItem(getStr("edit")){
                    screen.uiCommentPanel.editMessage(comment.comment) {
                        // On a successful edit it resets requestDate on this post's cached comment
                        // data and then calls requestUpdate, the same pair of steps this file
                        // takes after other comment changes.
                        api.socialApi.putCommunityComment.showProgress(api.socialApi.argsPutCommunityComment(comment.id, it)) {
                            RequestComments.getCacheData(comment.post_id)?.requestDate = null
                            screen.listView.requestUpdate()
                        }
                    }
                })
            }
            if(isModer) {
                Helpers.get(ISupportHelper::class.java)?.let { helper ->
                    items.add(ActionMenuItem(getStr("ui_support_create_ticket_title")) {
                        // The ticket body joins the username, the raw comment (stickers included)
                        // and the post's public URL. If the post has not loaded yet, tapping does
                        // nothing.
                        val post = screen.post ?: return@ActionMenuItem
                        val ctx = screen.context
                        helper.showCreateTicketScreen(ctx, "${comment.user?.username}:\n$rawComment\n${post.publicUrl}")
                    })
                }
            }
            // The label follows the current deleted state. The callback only dispatches
            // ActionModerDelete through the item view, so the list's action listener chooses
            // between local removal, the moderator dialog and a direct request.
            if(comment.is_editable == true || isModer) {
                items.add(ActionMenuItem(getStr(if(comment.isDeleted()) "chat_message_menu_recover" else "chat_message_menu_delete")){
                    item.performAction(DataPostComment.ActionModerDelete)
                })
            }
            Helpers.get(ISupportHelper::class.java)?.let { helper ->
                if(comment.user?.id != requestProfile.getCacheData()?.id){
                    items.add(ActionMenuItem(getStr("report_content")){
                        val items = ArrayList<String>()
                        comment.user?.username?.let {
                            items.add(getStr("complain_about_user").replace("%s", it))
                        }
                        if(comment.id != null) {
                            items.add(getStr("complain_about_comment"))
                        }
                        helper.showComplaintScreen(screen.context, items, "post: ${comment.post_id} ${comment.user?.username} (id: ${comment.user?.id})")
                    })
                }
            }
            // Blocking is offered only for another user's comment whose author is not already
            // blocked. On success the flag is flipped on the cached user object and the adapter is
            // rebuilt, so that author's comments switch to the blocked placeholder.
            if(comment.user != null && comment.user?.id != requestProfile.getCacheData()?.id && comment.user?.is_blocked != true){
                items.add(ActionMenuItem(getStr("post_menu_block_user")){
                    DialogMessage.showAreUSureDialog(
                        screen.context,
                        getStr("post_menu_block_user"),
                        comment.user.username,
                        getStr("perform")
                    ) {
                        api.socialApi.postAddBlock.showProgress(Args(comment.user.id)) {
                            comment.user.is_blocked = true
                            screen.listView.reloadAdapter()
                        }
                    }
                })
            }
            // Developer mode adds an entry that passes the raw comment to the global long-click
            // debug hook.
            if(Core.Developer.get()){
                items.add(ActionMenuItem("Data"){
                    UIArrayRecycle.globalItemLongClickDebug.onClick(View(screen.context), 0, comment)
                })
            }
            // Titles are mapped from items in the same order, so the selected index points
            // straight back to the matching callback.
            if(items.size > 1) {
                ArrayList(items.map { it.title }).showSelector(screen.context, getStr("chat_message_menu")) { selectedIndex ->
                    items.getOrNull(selectedIndex)?.callback?.invoke()
                }
            } else {
                items.getOrNull(0)?.callback?.invoke()
            }
        }

        /**
         * Moderator path. It confirms first, optionally with a ban checkbox, then sends
         * commentDelete with the comment id, the target state (!isDeleted) and the checkbox value.
         * On success it toggles deleted_date locally and reloads this post's comments. The
         * progress dialog stays open until that reload succeeds or fails.
         */
        private fun actionDelete(screen: UIScreenPost, comment: DataPostComment) {
            try {
                val post = screen.post ?: return
                val isDeleted = comment.isDeleted()
                val isMyPost = requestProfile.getCacheData()?.id == post.user?.id
                // The checkbox row is always built because the confirm callback reads
                // box.isChecked. When the row is not attached, the box stays unchecked and no ban
                // is sent.
                val layout = RelativeLayout(screen.context)
                val checkLayout = RelativeLayout(screen.context)
                val box = UICheckBox(screen.context)
                box.setChecked(false, false)
                box.setUncheckedLineC(AppConst.ColorButton)
                box.setStrokeWidth(RealSizes.f3 / 2f)
                checkLayout.addView(box, LPR.create(RealSizes.d20, RealSizes.d20).centerV().get())
                val banText = TextView(screen.context)
                banText.text = HtmlCompat.fromHtml("<u>" + ResourceStrings.getStr("comments_delete_message_ban") + "</u>", 0)
                PaintsSessia.SetAccent(banText, 14)
                banText.setPadding(RealSizes.d32, 0, 0, RealSizes.d2)
                checkLayout.addView(banText, LPR.createWrap().centerV().get())
                layout.addView(checkLayout, LPR.createWrap().center().get())
                // The string resource uses "%@" placeholders, which are turned into "%s" before
                // format fills in the username, or an empty string when there is none.
                val message = DialogMessage.show(screen.context,
                    getStr("warning"),
                    getStr(if(isDeleted) "comments_restore_message" else "comments_delete_message").replace("%@", "%s").format(comment.user?.username ?: ""),
                    true,
                    getStr("yes").uppercase(Locale.ROOT),
                    {
                        val dialog = ProgressDialogView<Serializable>(screen.context)
                        dialog.show()
                        PostsApi.commentDelete.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                            override fun onSuccess(responce: Request.Response<DataResultDynamic>) {
                                // deleted_date is toggled only after the server confirms, so the
                                // local state follows the request result.
                                if(isDeleted){
                                    comment.deleted_date = null
                                } else {
                                    comment.deleted_date = Date()
                                }
                                // The post's cached comments are marked for refetch before
                                // RequestComments is sent for post.id, so the list picks up the
                                // moderated state.
                                RequestComments.getCacheData(post.id)?.requestDate = null
                                RequestComments.SendWithCallback(object : Request.ResponseCallback<DataResultComments> {
                                    override fun onSuccess(responce: Request.Response<DataResultComments>) {
                                        dialog.hide()
                                    }
                                    override fun onError(responce: Request.Response<DataResultComments>) {
                                        dialog.hide()
                                        ShortcutBaseT.show(ResponceUtil.GetError(responce))
                                    }
                                }, post.id)
                            }
                            override fun onError(responce: Request.Response<DataResultDynamic>) {
                                dialog.hide()
                                ShortcutBaseT.show(ResponceUtil.GetError(responce))
                            }
                        }, comment.id, !isDeleted, box.isChecked)
                    },
                    getStr("cancel").uppercase(Locale.ROOT), {
                    }
                )
                // The ban checkbox is offered only when deleting a comment on someone else's post
                if(!isDeleted && !isMyPost) {
                    // Tapping anywhere in the row toggles the box, not only the box itself.
                    layout.setOnClickListener { box.setChecked(!box.isChecked, true) }
                    message.addCustomView(layout, RealSizes.d50)
                }
            } catch (ex:Exception){
                // Any exception while building or showing the dialog is logged under its own key
                // instead of reaching the caller.
                Logger.send("ErrorDeleteComment", ex)
            }
        }

        /**
         * Pairs a menu label with the action to run when it is picked.
         */
        data class ActionMenuItem(val title:String, val callback:() -> Unit) {
            override fun toString() = "DataAction(title=$title, callback=$callback)"
        }
    }

    /**
     * Set on the first adapter set when no comments were loaded yet. tryScroll then targets the
     * first comment that arrives instead of one taken from new-item counters.
     */
    private var needScrollToFirst = false
    var post:DataPost? = post
        internal set
    private val uiCommentPanel = UIPanelChatEditor(context, true, true)
    /**
     * Receives the post's comment_count in onSetValue and is asked, through hasNextValue and
     * hasConflict, whether to force a comment refetch and whether to auto-scroll.
     */
    private val commentsValidator = CommentsConflictValidator(this)
    /**
     * True while attached and resumed. It gates both the auto-refresh callback and tryScroll.
     */
    private var isScreenActive = true
    /**
     * Null when no chat helper is registered. In that case local comments, local deletion and
     * swipe-to-delete are all skipped.
     */
    private val provider: IChatMessageProvider? = Helpers.get(IChatMessageHelper::class.java)?.setupChatMessaging(ChatMessageType.Post, this, Args(postId))
    /**
     * Holds the ids of blocked users' comments the viewer has chosen to reveal. ActionShowComment
     * toggles entries in and out.
     */
    private val listOfShownMessages = ArrayList<Int>()
    init {
        Urls.runnedMap?.get("member_id")?.sendReferal()
        // Adds the test component only when the comment-add request reports test mode.
        if(PostsApi.commentAdd.isTest()){
            addComponent(ComponentPostTest())
        }
    }
    /**
     * Defaults to true when a commentId was passed and isOpenComments was not. It is cleared by
     * any touch-down, a drag, or once tryScroll or the first adapter set has scrolled.
     */
    private var toComments = isOpenComments ?: (commentId != null)
    /**
     * Created lazily, on its first use in the init block that lays out the views. The listeners
     * set up here call back into the screen's state and the companion helpers.
     */
    internal val listView: UISessionRequestRecycle by lazy { UISessionRequestRecycle(context).apply {
        // Local unsent comments are removed through the provider, and moderators get the confirm
        // dialog. Everyone else toggles deletion directly, with the ban flag always false.
        setActionListener(DataPostComment.ActionModerDelete) { view, position, any ->
            any as DataPostComment
            if(provider?.isLocalComment(any) == true) {
                provider?.performDeleteLocalComment(any)
            } else if (Tags.TAG_MODERATOR_COMMENTS.get()) {
                actionDelete(this@UIScreenPost, any)
            } else {
                PostsApi.commentDelete.showProgress(Args(any.id, !any.isDeleted(), false)) {
                    if(any.isDeleted()){
                        any.deleted_date = null
                    } else {
                        any.deleted_date = Date()
                    }
                    RequestComments.getCacheData(postId)?.requestDate = null
                    listView.requestUpdate()
                }
            }
        }
        // The post id is stamped onto the comment before the menu is built, so the edit and report
        // entries can use it.
        setActionListener(DataPostComment.ActionShowMenu) { it, position, any ->
            if(any is DataPostComment && it is UIItemComment){
                any.post_id = postId
                actionShowMenu(this@UIScreenPost, it, any)
            }
        }
        setActionListener(DataPostComment.ActionClickUser) { _, position, any ->
            ((any as? DataPostComment))?.let {
                it.company?.id
            } ?: (any as? DataPostComment)?.user?.id?.let { id ->
                "/user/$id".runUrl()
            }
        }
        // Toggles reveal state. remove returns false when the id is absent, and then the id is
        // added. For example, the first tap on comment 42 adds it (shown) and the second tap
        // removes it (hidden again). The adapter rebuild then applies the matching replacement
        // text and label.
        setActionListener(ActionShowComment) { it, position, any ->
            any as DataPostComment
            if(!listOfShownMessages.remove(any.id)) {
                listOfShownMessages.add(any.id)
            }
            listView.reloadAdapter()
        }
        // On a successful unblock the flag is cleared on the cached user, and the adapter is
        // rebuilt so the original text comes back.
        setActionListener(ActionUnblockUser) { it, position, any ->
            any as DataPostComment
            api.socialApi.deleteBlock.showProgress(Args(any.user.id)) {
                any.user.is_blocked = false
                listView.reloadAdapter()
            }
        }
        isNeedToScrollAfterChangeSrc = false
        setScrollAfterResize(true)
        setEnabled(false)
        // The interval is 10_000 ticks apart. The callback below decides on each tick whether a
        // comments request actually goes out.
        setAutoRefreshInterval(10_000)
        setAutoRequestCallback(object : UIRequestRecycle.AutoRequestCallback{
            // Starting at 1000 makes the first eligible tick fire at once. After a reset to 0, a
            // connected socket (limit 6) fires on the 7th counted tick, while no socket (limit 1)
            // fires on every 2nd tick.
            private var counterAutoUpdate = 1000
            override fun isNeedRequest(): Boolean {
                // The counter only advances when the post is loaded, the screen is active and no
                // comment is being sent, because && short-circuits before the increment.
                if (this@UIScreenPost.post != null && isScreenActive && !PostsApi.commentAdd.hasRequest()
                    && ++counterAutoUpdate > (if (SocketHelper.isConnected()) ConstCounterWSMax else 1)) {
                    counterAutoUpdate = 0
                    return true
                }
                return false
            }
        })
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A drag means the user took over scrolling, so any pending auto-scroll to
                // comments is dropped.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    toComments = false
                }
            }
        })
        // Only the first adapter set is allowed to scroll. The get-list function below also reads
        // this flag, so it waits on the comments cache only during the first build.
        var firstCall = true
        setOnAfterAdapterSet {
            if(!firstCall){
                return@setOnAfterAdapterSet
            }
            firstCall = false
            if(toComments) {
                // With no explicit target and new data flagged under key 0, the first comment
                // flagged as new becomes the target.
                if(commentId == null && CheckNewDataHelper.hasNew(0)){
                    for (item in listView.adapter) {
                        if(item is DataPostComment && CheckNewDataHelper.isNew(0, item.id)){
                            commentId = item.id
                            break
                        }
                    }
                }
                if(commentId != null){
                    listView.adapter.forEachIndexed { i, any ->
                        if(any is DataPostComment && any.id == commentId){
                            toComments = false
                            listView.scrollToPositionWithOffset(i, RealSizes.d80, false)
                            return@setOnAfterAdapterSet
                        }
                    }
                } else {
                    // When the first adapter has no comments yet, it remembers to target the first
                    // comment later. Either way it jumps to the bottom for now.
                    needScrollToFirst = listView.adapter.firstOrNull { it is DataPostComment } == null
                    listView.scrollToBottom(false)
                }
            }
        }
        // args[0] is the post id. The function returns the post's items first, then the comments.
        // If the post cannot be added, it returns an empty list.
        setCustomGetListFunction { _, args ->
            val postId = args.getOrNull(0) as? Int
            val adapter = ArrayList<Any>()
            if (postId != null && PostItemBuilder.tryAddPost(this@UIScreenPost, adapter, postId)) {
                // Each playable video slide is replaced by a player item, with a spacer inserted
                // before it, and both index and size are bumped. For example, [A, V, B] with V at
                // 1 becomes [A, S, P, B]; the size goes from 3 to 4 and the index from 1 to 3, so
                // the next item visited is B.
                var index = 0
                var adapterSize = adapter.size
                while (index < adapterSize) {
                    val item = adapter[index]
                    if (item is DataItemTagImage) {
                        val file = item.file
                        if (file != null && file.isPlayableVideoSlide()) {
                            adapter[index] = exoPlayer.createDataVideoPlayer(file, file.getFitAspect())
                            // The spacer id is the file id plus 90_000. For example, file id 12
                            // gives 90012, and a null file id gives 90000.
                            adapter.add(index, DataItemSpace((file.id ?: 0) + 90_000, RealSizes.d10, -1))
                            adapterSize += 1
                            index += 1
                        }
                    }
                    index += 1
                }
                val cacheStorage = RequestComments.getCacheStorage(postId)
                // Comments are appended only if there is no billing helper or the user is
                // subscribed, and only if the screen targets comments or the comments cache is
                // already in memory.
                if ((Helpers.get(IBillingHelper::class.java)?.hasSubscription() ?: true) && (toComments || cacheStorage.hasInMemory())) {
                    val commentList = DataCommentList().apply {
                        comment = ArrayList()
                    }
                    val commentsCounterKey = ICountersHelper.getPostCommentsKey(postId)
                    var hasCachedComments = false
                    RequestComments.getCacheData(postId)?.comment?.let { serverComment ->
                        val isModerator = Tags.TAG_MODERATOR_COMMENTS.get()
                        // The cached list is locked while each entry is stamped with the counter
                        // key and actions and then copied into commentList.
                        synchronized(serverComment) {
                            serverComment.forEach { comment ->
                                comment.counterKey = commentsCounterKey
                                // A moderator on a live comment gets delete. A moderator on a
                                // deleted comment, or the author of an editable deleted comment,
                                // gets recover. Everyone else gets no action, because && binds
                                // tighter than ||.
                                var actions: ArrayList<DataPostComment.DataPostCommentAction>? = when {
                                    isModerator && !comment.isDeleted() -> ArrayList<DataPostComment.DataPostCommentAction>().apply {
                                        add(DataPostComment.DataPostCommentAction(
                                            getStr("chat_message_menu_delete"),
                                            -2795707,
                                            DataPostComment.ActionModerDelete,
                                        ))
                                    }

                                    isModerator || comment.is_editable == true && comment.isDeleted() -> ArrayList<DataPostComment.DataPostCommentAction>().apply {
                                        add(DataPostComment.DataPostCommentAction(
                                            getStr("chat_message_menu_recover"),
                                            -10309289,
                                            DataPostComment.ActionModerDelete,
                                        ))
                                    }

                                    else -> null
                                }
                                // A blocked author's comment shows replacement text unless it has
                                // been revealed, and gets a show/hide toggle plus unblock. For all
                                // other comments replacedComment is cleared, so unblocked authors
                                // show their original text.
                                if(comment.user?.is_blocked == true){
                                    if (actions == null) {
                                        actions = ArrayList()
                                    }
                                    if(!listOfShownMessages.contains(comment.id)) {
                                        comment.replacedComment = getStr("blocked_comment_text")
                                        actions.add(DataPostComment.DataPostCommentAction(
                                            getStr("show"),
                                            -11686913,
                                            ActionShowComment,
                                        ))
                                    } else {
                                        comment.replacedComment = null
                                        actions.add(DataPostComment.DataPostCommentAction(
                                            getStr("hide"),
                                            -11686913,
                                            ActionShowComment,
                                        ))
                                    }
                                    actions.add(DataPostComment.DataPostCommentAction(
                                        getStr("user_profile_unblock"),
                                        -10309289,
                                        ActionUnblockUser,
                                    ))
                                } else {
                                    comment.replacedComment = null
                                }
                                comment.actions = actions
                            }
                            commentList.comment.addAll(serverComment)
                            hasCachedComments = true
                        }
                    }
                    // Local comments from the provider are merged in, and the two sources are
                    // sorted together.
                    provider?.apply {
                        commentList.comment.addAll(localComments)
                    }
                    commentList.sortComments()
                    // The post's cached comment_count is overwritten with the merged total, local
                    // comments included, but only when server comments were present.
                    if (hasCachedComments) {
                        PostsApi.post.getCacheData(postId)?.comment_count = commentList.comment.size
                    }
                    adapter.addAll(commentList.comment)
                }
                // On the first build with the comments cache not yet in memory, it waits on Main
                // for the cache's async load and then rebuilds the adapter, so the comments appear
                // once loaded.
                if (firstCall && !cacheStorage.hasInMemory()) {
                    this@UIScreenPost.launch(Dispatchers.Main) {
                        cacheStorage.async.join()
                        listView.reloadAdapter()
                    }
                }
            }
            return@setCustomGetListFunction adapter
        }
        // Swipe-to-delete is enabled only for local comments the provider recognises.
        setSwipeToDeleteListener(
            { it is DataPostComment && provider?.isLocalComment(it) == true },
            { comment, _ ->
                provider?.performDeleteLocalComment(comment as DataPostComment)
            })
    }}
    init {
        // The list sits above the comment panel, which is pinned to the bottom.
        addView(listView, LPR.create().above(uiCommentPanel).get())
        addView(uiCommentPanel, LPR.createMW().bottom().get())
        // A post passed to the constructor is put into PostsApi.post's memory cache before the
        // request component below is created.
        this.post?.let { PostsApi.post.addToMemCache(it) }
        CheckNewDataHelper.read(1, postId)
        // Marks this post's cached comment data for refetch on the screen's first load.
        RequestComments.getCacheData(postId)?.requestDate = null
    }
    /**
     * Loads the post by id and passes each value to onSetValue. It is declared after listView
     * because onSetValue touches the list.
     */
    private val requestComponent = setRequest(PostsApi.post, Args(postId)) { onSetValue(it) }.setShowCacheUntilProgress(true).setEveryAttachFirst(true)
    init {
        // For each entry under "items", the entry is matched by id against the current post and
        // its stats are filled in. The loop stops after the first fill that reports a change. The
        // adapter is rebuilt only when a fill reported a change and needReload is set.
        addComponent(ComponentScreenPostStat({ listOf(postId) }, { data, needReload ->
            var hasPosts = false
            if (this@UIScreenPost.post != null) {
                data.itterate("items", DataResultDynamic.ItemFilter { item, control ->
                    val id = item.getInteger(0, "id")
                    val found = listView.adapter.firstNotNullOfOrNull { _ -> this@UIScreenPost.post?.takeIf { it.id == id } }
                    if (found != null) {
                        hasPosts = hasPosts || ComponentScreenPostStat.fillWith(found, item)
                        if (hasPosts) {
                            control.setBreak()
                        }
                    }
                    true
                })
            }
            if (hasPosts && needReload) {
                listView.reloadAdapter()
            }
        }))
    }
    /**
     * The first post value binds the list to RequestComments; later values only rebuild the
     * adapter.
     */
    private var firstOnSet = true

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch-down cancels pending automatic scrolling, just like a drag.
        if(ev.action == MotionEvent.ACTION_DOWN) {
            toComments = false
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * No icons are shown until the post has both a user and a type. Other users' posts get an
     * empty list unless Tests.CreatePost is set. The author gets edit and delete icons.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? {
        val userId = post?.user?.id ?: return null
        val postType = post?.type ?: return null
        val arrayList = ArrayList<DataShellIcon>()
        // The -1 fallback covers a missing cached profile, so a missing profile never matches the
        // author id.
        if(!Tests.CreatePost && userId != (requestProfile.getCacheData()?.id ?: -1)){
            return arrayList
        }
        arrayList.add(DataShellIcon(PostDrawables.ic_create_post) {
            EventsUtils.Event(Events.toContentUI, UIScreenCreatePost(context, postType, postId))
        })
        arrayList.add(DataShellIcon(PostDrawables.ic_action_delete) {
            post?.let {
                deletePost(it)
            }
        })
        return arrayList
    }

    /**
     * After confirmation, it re-sends the post through the add/update request with its current id,
     * title, text, community, type and is_show_author, plus nulls and a false flag in the
     * positions shown. On success it shows the deleted notice.
     */
    private fun deletePost(post: DataPost){
        DialogMessage(context)
            .setMessage(
                ResourceStrings.getStr("warning"),
                ResourceStrings.getStr("ui_screen_post_delete_post_warning"),
                false,
                ResourceStrings.getStr("dialog_bt_delete"), {
                    RequestPostAddUpdate.showProgress(RequestPostAddUpdate.args(post.id, post.title, post.text, post.community.id, post.type, null,
                        null, null, null, false, post.is_show_author, null)) {
                        showPostDeletedDialog()
                    }
                },
                ResourceStrings.getStr("cancel"), {}
            ).show()
    }
    /**
     * Confirming this notice sends requestBack, which leaves the screen.
     */
    private fun showPostDeletedDialog(){
        DialogMessage(context)
                .setMessage(
                        ResourceStrings.getStr("warning"),
                        ResourceStrings.getStr("ui_screen_post_deleted_dialog_title"),
                        false,
                        ResourceStrings.getStr("ok"), { Events.requestBack.sendEvent() }
                ).show()
    }

    override fun getInAppName() = post?.title
    override fun getInAppUrl() = "/post/$postId"

    /**
     * Stores the post, then refreshes the shell's icons and title, which depend on it. If the
     * validator has no next value after receiving comment_count, the comments are marked for
     * refetch.
     */
    private fun onSetValue(post: DataPost) {
        this.post = post
        this.searchNavShell()?.also {
            it.setupIcons()
            it.setupTitle()
        }
        commentsValidator.setNextValidation(post.comment_count)
        if(!commentsValidator.hasNextValue()) {
            RequestComments.getCacheData(postId)?.requestDate = null
        }
        // The first value binds the list to RequestComments for this post id and requests it.
        // Later values only rebuild the adapter with the updated post.
        if(firstOnSet) {
            firstOnSet = false
            listView.setData(RequestComments, post.id)
            listView.requestUpdate()
        } else {
            listView.reloadAdapter()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The list is requested on every attach, and the screen registers as an activity handler.
        // isScreenActive is restored here because detach cleared it.
        listView.requestUpdate()
        try {
            isScreenActive = true
            AbstractActivity.AddHandler(this)
        } catch (ex:Exception){
            Logger.send(ex)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            // Unregisters the handler and stops auto-refresh and tryScroll while the screen is
            // off-window.
            AbstractActivity.RemoveHandler(this)
            isScreenActive = false
        } catch (ex:Exception){
            Logger.send(ex)
        }
    }

    override fun isBlockBack() = false
    override fun onStart() {}
    override fun onStop() {}
    override fun onDestroy() {}
    /**
     * Pause and resume flip the same flag as detach and attach.
     */
    override fun onPause() {
        isScreenActive = false
    }
    override fun onResume() {
        isScreenActive = true
    }

    override fun getTitle() = post?.community?.title ?: ResourceStrings.getStr("app_name")

    /**
     * Replies are opened only when there is no billing helper or the user is subscribed. A
     * successful comment add asks for the rate-us dialog. The top-bar tap scrolls the list to the
     * top.
     */
    override fun handle(eventIds: Int, event: Any?) {
        super.handle(eventIds, event)
        when {
            eventIds == Events.eventClickComment -> {
                val helper = Helpers.get(IBillingHelper::class.java)
                if(helper == null || helper.hasSubscription()) {
                    event as DataPostComment
                    uiCommentPanel.answerFor(DataForComment(event.id, event.company != null, event.company?.name ?: event.user.username, event.comment))
                }
            }
            PostsApi.commentAdd.hasOKEvent(eventIds) -> {
                EventsUtils.Event(Events.eventShowRateUsDialog)
            }
            RequestComments.hasOKEvent(eventIds) -> {
                // Comment loads for other posts are ignored.
                if(RequestComments.getResultFromParam(event).args.getOrNull(0) != postId){
                    return
                }
                // When there is no comment-count conflict, tryScroll runs 300 units later with the
                // server comment count captured now.
                if(!commentsValidator.hasConflict()) {
                    val cacheRequest = RequestComments.getCacheData(postId)
                    this.postDelayed({
                        tryScroll(cacheRequest.comment.size)
                    }, 300L)
                }
            }
            eventIds == UIShell.eventClickTopBar -> {
                listView.scrollToTop(true)
            }
        }
    }

    override fun offScreenHandle(eventIds: Int, event: Any?) {
        // A successful block or unblock marks this post's comments for refetch, even while
        // off-screen, so blocked placeholders stay current.
        if(api.socialApi.deleteBlock.hasOKEvent(eventIds) || api.socialApi.postAddBlock.hasOKEvent(eventIds)) {
            RequestComments.getCacheData(postId)?.requestDate = null
        }
    }

    /**
     * With toComments set, it picks a target: the first comment when needScrollToFirst is set,
     * otherwise the first comment at or after the first visible index whose id is in the new-item
     * counters. It scrolls there with an offset, or to the bottom if there is no target. For
     * example, with firstVisible 2 and new id 17 at index 3, index 2 is checked and skipped, and
     * the scroll goes to 3.
     */
    private fun tryScroll(safeSize: Int)
    {
        if(!isScreenActive){
            return
        }
        try {
            val arrayToFind = listView.adapter
            try {
                if(toComments){
                    toComments = false
                    val firstVisible = listView.firstVisibleIndex
                    var firstIndex = 0
                    if(commentId == null){
                        if(needScrollToFirst) {
                            firstIndex = arrayToFind.indexOfFirst { it is DataPostComment }
                            commentId = (arrayToFind.getOrNull(firstIndex) as? DataPostComment)?.id
                        } else {
                            val newCounters = counters.getCounter(ICountersHelper.getPostCommentsKey(postId)).newItemsIds
                            if (newCounters.isNotEmpty()) {
                                for (any in arrayToFind) {
                                    if(firstIndex >= firstVisible && any is DataPostComment && newCounters.contains(any.id)) {
                                        commentId = any.id
                                        break
                                    }
                                    firstIndex++
                                }
                            }
                        }
                    }
                    if(commentId != null){
                        if(firstIndex > 0) {
                            listView.scrollToPositionWithOffsetAndDuration(firstIndex, RealSizes.d80, 60f)
                        } else {
                            for (any in arrayToFind) {
                                if(any is DataPostComment && any.id == commentId){
                                    listView.scrollToPositionWithOffsetAndDuration(firstIndex, RealSizes.d80, 60f)
                                    return
                                }
                                firstIndex++
                            }
                        }
                    } else {
                        listView.scrollToBottom(true)
                    }
                } else {
                    // Without a pending target, it follows new comments only for lists of more
                    // than 5 (6 passes, 5 does not), and only when the last item is a comment not
                    // yet marked read.
                    if(safeSize > 5) {
                        val lastId = ((arrayToFind.getOrNull(arrayToFind.size - 1)) as? DataPostComment)?.id
                        if (lastId != null) {
                            val commentsCounters = counters.getCounter(ICountersHelper.getPostCommentsKey(postId))
                            if(!commentsCounters.wasRead(lastId)){
                                listView.scrollToBottom(true)
                            }
                        }
                    }
                }
            } catch (ex:Exception){
                // An inner failure is logged and clears toComments, so later comment loads do not
                // attempt the same targeted scroll again.
                Logger.send(ex)
                toComments = false
            }
        } catch (ex:Exception){
            // The outer catch only prints the stack trace.
            ex.printStackTrace()
        }
    }
}
