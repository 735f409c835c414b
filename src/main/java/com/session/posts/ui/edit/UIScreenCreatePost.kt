/*
 * Builds the screen for creating or editing a post out of a vertical container of views: a title
 * item, text blocks, attachment groups and one movable add-attachment panel. On startup it loads
 * the editable post, if there is one, and then the list of communities the user can publish to;
 * only after that list arrives are the fields filled from the post, from a saved draft or left
 * empty. calcPostTextAndFiles walks the container in order and turns it into post text with inline
 * image and gallery tags plus a file list. sendForm and the draft saving on back navigation both
 * build on that walk. A community picked in the list dialog or created on another screen is
 * applied through selectCommunity.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.Keep
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataPost
import com.session.core.data.DataPosts.DataPostCommunity
import com.session.core.data.DataPosts.DataPostFile
import com.session.core.data.DataPosts.DataPostFileGoods
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.gone
import com.session.core.extensions.getChildren
import com.session.core.extensions.getLastChild
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.extensions.sendCustomTrackingAction
import com.session.core.extensions.visible
import com.session.core.runUrl
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.IScreenOnResult
import com.session.core.ui.shell.nav.NavShellMovementType
import com.session.core.ui.shell.nav.closeKeyboard
import com.session.core.ui.shell.nav.getLastMovementType
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIScroll
import com.session.core.ui.shell.nav.isKeyboardOpen
import com.session.core.utils.DateFormats
import com.session.core.utils.LinearLayoutUtils
import com.session.helpers.ICOHelper
import com.session.posts.PostItemBuilder
import com.session.posts.api.PostsApi
import com.session.posts.api.RequestPostAddUpdate
import com.session.posts.data.DataItemPostText
import com.session.posts.data.DataItemTagGallery
import com.session.posts.data.DataItemTagImage
import com.session.posts.getPostGallery
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.ThreadHelper
import com.garraria.image.ImageLoader
import com.garraria.jsonobj.JSONArray
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.int

/**
 * dataPost is the loaded post and is used later to tell new attachments from existing ones.
 * waitForCommunity is set while a community screen opened from the picker is pending, so onResult
 * knows to act on its result. isNeedSaveDraft decides whether leaving with Back saves a draft.
 */
@SuppressLint("ViewConstructor")
@Keep
class UIScreenCreatePost(
    context: Context,
    type: Int,
    postId: Int? = null
) : BaseUIScreenCreatePost(context, type, postId), IScreenOnResult {
    private var dataPost: DataPost? = null
    private var nextEditorForSplit: UIEditor? = null
    private var waitForCommunity = false
    private var isNeedSaveDraft = true
    /**
     * Kept as a field so onDestroyScreen removes the same listener instance that init registers.
     */
    private val onScrollListener: ViewTreeObserver.OnScrollChangedListener
    private var isFirstPostSet = false

    init {
        onScrollListener = ViewTreeObserver.OnScrollChangedListener {
            updateCursorState()
        }

        click(floatingButton) {
            addAttachPanelToFloatingPosition()
        }

        getUIButton(this).apply {
            elevationSafe(RealSizes.f11)
            text = getStr("ui_posts_send_form_button_text")
            click(this) { sendForm() }
        }

        getUIScroll(this).viewTreeObserver.addOnScrollChangedListener(
            onScrollListener
        )

        // When a post id is given, the post is taken from the in-memory cache if present and is
        // otherwise requested. Either way it passes through prepareGroups, so the fields are
        // filled only after the community list has loaded.
        if (postId != null) {
            val request = PostsApi.post.getCacheStorage(postId)
            if (request.hasInMemory()) {
                prepareGroups(request.get())
            } else {
                setRequest(PostsApi.post, Request.Args(postId)) { dataFinal ->
                    prepareGroups(dataFinal)
                }
            }
        } else {
            prepareGroups(null)
        }

        // Type 3 is the only type that shows the period selector, and isFormOk and
        // createPostFromFields only check or fill the dates for it.
        if (type == 3) visible(periodSelector) else gone(periodSelector)

        // On the title's next action, focus goes to community selection if none is chosen yet, or
        // to the main text block if it is still empty.
        titleItem.editPostTitle.setNextAction {
            val grName = spinnerGroups.text
            if (grName.isEmpty()) {
                container.requestFocus()
                requestSelectCommunity()
            } else {
                val txt = mainItemText.editNextTextBlock.text.trim()
                if (txt.isEmpty()) {
                    KeyboardHelper.Open(mainItemText.editNextTextBlock)
                }
            }
        }

        // Set last in init. setFieldsFromPost runs its body only while this is true and then
        // clears it, so the fields are filled from a post or a draft at most once.
        isFirstPostSet = true
    }

    /**
     * Only acts when the focused view is a UIEditor. Without a focused editor, tapping the
     * floating button does nothing.
     */
    private fun addAttachPanelToFloatingPosition() {
        val focusedEdit = BaseApp.currentActivity?.currentFocus as? UIEditor

        if (focusedEdit == null) {
            return
        }
        addAttachPanelToFloatingPosition(focusedEdit)
    }

    /**
     * Walks the container children in order. Attach groups found before the PostTitleView get
     * group 1 and add no text. After the title, a single file adds an image tag whose group is its
     * own id, and a multi-file group gets a shared temporary group id from 10 upward plus a
     * gallery tag. Non-blank text blocks are appended, with a newline before every block except
     * mainItemText. Example: text "Hi", one image id 5 titled "cat", two images, text "bye" gives
     * "Hi\n<image id=\"5\">cat</image>\n<gallery id=\"10\"></gallery>\nbye".
     */
    private fun calcPostTextAndFiles(): Pair<String, ArrayList<DataPostFile>> {
        val sbMain = StringBuilder()
        var addText = false
        val files = ArrayList<DataPostFile>()
        var tempId = 10
        getChildren(container).forEach { v ->
            addText = addText || v is PostTitleView
            if (v is UIItemAttachGroup) {
                val grFiles = v.items
                if (addText) {
                    if (grFiles.size == 1) {
                        val im = grFiles.first()
                        im.group = im.id
                        sbMain.append("\n<image id=\"" + im.id + "\">" + (im.title?.trim()?.toString() ?: "") + "</image>")
                    } else {
                        if (grFiles.size > 1) {
                            grFiles.forEach { im ->
                                im.group = tempId
                            }
                            sbMain.append("\n<gallery id=\"" + tempId + "\"></gallery>")
                            tempId++
                        }
                    }
                } else {
                    grFiles.forEach { im ->
                        im.group = 1
                    }
                }
                files.addAll(grFiles)
            } else if (v is PostTextBlockView) {
                val text = v.editNextTextBlock.text.toString().trim()
                if (text.isNotBlank()) {
                    if (mainItemText == v) {
                        sbMain.append(text)
                    } else {
                        sbMain.append("\n$text")
                    }
                }
            }
        }
        return sbMain.toString() to files
    }

    /**
     * Returns null only when the title is empty, the text is blank and there are no files;
     * onDetachedFromWindow then clears the draft instead of saving it.
     */
    private fun createPostFromFields(): DataPost? {
        val title = titleItem.editPostTitle.text.toString()
        val textAndFiles = calcPostTextAndFiles()
        if (title.isEmpty()) {
            if (textAndFiles.first.trim().isEmpty() && textAndFiles.second.isEmpty()) {
                return null
            }
        }
        val post = DataPost().apply {
            this@apply.id = this@UIScreenCreatePost.postId
            this@apply.title = title
            this@apply.type = this@UIScreenCreatePost.type
            this@apply.text = textAndFiles.first
            this@apply.files = textAndFiles.second
            this@apply.community = DataPostCommunity().apply {
                this@apply.id = this@UIScreenCreatePost.communityId
                this@apply.logo = this@UIScreenCreatePost.communityLogo
                this@apply.color = this@UIScreenCreatePost.communityColor
                this@apply.title = spinnerGroups.editor.text.toString()
            }
            // The checkbox stores the opposite of is_show_author: when it is checked, the author
            // is hidden.
            this@apply.is_show_author = !onBehalfCheckBox.isChecked()
            if (this@UIScreenCreatePost.type == 3) {
                calendar_date_from = periodSelector.dateFrom
                calendar_date_to = periodSelector.dateTo
            }
        }
        return post
    }

    /**
     * Stops at the first editor whose textOk fails. The date editors are checked only for type 3.
     */
    private fun isFormOk(): Boolean {
        if (!spinnerGroups.editor.textOk()) return false
        if (!titleItem.editPostTitle.textOk()) return false
        if (!mainItemText.editNextTextBlock.textOk()) return false
        if (type == 3) {
            if (!periodSelector.spinnerDateFrom.editor.textOk()) return false
            if (!periodSelector.spinnerDateTo.editor.textOk()) return false
        }
        return true
    }

    /**
     * Loads the publishable communities, showing cached data until the request finishes, and
     * passes the post through unchanged.
     */
    private fun prepareGroups(post: DataPost?) {
        setRequest(PostsApi.communitiesCanPublish, Request.EmptyArgs) { result ->
            onSetCommunities(post, result)
        }.setShowCacheUntilProgress(true).setTransparentProgress()
    }

    private fun onSetCommunities(post: DataPost?, result: DataResultDynamic) {
        // Builds the item array while skipping any community with id 43. The same id is also
        // removed from the picker list in requestSelectCommunity.
        val items =
            result.getItemsArray("id", null, false, "items", object : DataResultDynamic.ItemFilter {
                override fun isFind(obj: DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                    return obj.int("community", "id") != 43
                }
            })
        spinnerGroups.apply {
            // The picker stays active in the business app type, or when there is not exactly one
            // community. With a single community the spinner is locked without an arrow or hint,
            // and setCommunityTitle then prefixes the name.
            if (AppType.BUSINESS.isCurrent() || items.size != 1) {
                isEnabled = true
                showArrow(true)
                setHintText(getStr("ui_posts_spinner_group_hint"))
                click(this) { requestSelectCommunity() }
            } else {
                isEnabled = false
                showArrow(false)
                setHintText("")
                setOnClickListener(null)
            }
        }

        // A new post offers to restore a non-empty saved draft. "Yes" fills the fields from it and
        // keeps draft saving on. "No" clears the stored draft, stops saving on exit and sets up an
        // empty form. An existing post never uses the draft and never saves one.
        if (post == null) {
            val draft = storage.get()
            if (draft?.isDraftNotEmpty() == true) {
                DialogMessage.show(
                    context,
                    getStr("warning"),
                    getStr("screen_create_post_dialog_draft_message"),
                    false,
                    getStr("yes"),
                    {
                        isNeedSaveDraft = true
                        setFieldsFromPost(draft)
                    },
                    getStr("no"),
                    {
                        isNeedSaveDraft = false
                        setupCurrentCommunity()
                        storage.clear()
                        showAddAttachPanelFor(addImageFrame)
                        setupAnimations()
                    },
                )
            } else {
                setupCurrentCommunity()
                showAddAttachPanelFor(addImageFrame)
                setupAnimations()
            }
        } else {
            isNeedSaveDraft = false
            setupCurrentCommunity()
            setFieldsFromPost(post)
        }
        // Runs after the fields are filled, so a community set from the post or draft counts as
        // already chosen.
        setupDefaultCommunity(items, this)
    }

    /**
     * Rebuilds the container from the post: files of gallery group 1 go into a group placed right
     * after addImageFrame, and the add panel is shown after that group. Then the post items are
     * added in order.
     */
    private fun setFieldsFromPost(dataPost: DataPost) {
        if (!isFirstPostSet) return
        isFirstPostSet = false

        this.dataPost = dataPost

        // Moves the base id counter forward by ten per loaded file; three files add 30.
        generatedId = generatedId + (dataPost.files?.size ?: 0) * 10
        type = dataPost.type ?: 1
        if (type == 3) visible(periodSelector) else gone(periodSelector)

        titleItem.editPostTitle.setText(dataPost.title ?: "")
        // Posts with an order keep their title locked, and both the title and the community
        // spinner are hidden.
        titleItem.editPostTitle.isEnabled = dataPost.order == null
        titleItem.visibility = if (dataPost.order == null) View.VISIBLE else View.GONE
        spinnerGroups.visibility = if (dataPost.order == null) View.VISIBLE else View.GONE

        setCommunityTitle(dataPost.community.title ?: "")
        communityId = dataPost.community.id
        communityLogo = dataPost.community.logo
        communityColor = dataPost.community.color

        onBehalfCheckBox.setChecked(!(dataPost.is_show_author ?: true), false)
        setupCurrentCommunity()

        val items = ArrayList<Any>()
        PostItemBuilder.addPost(this, items, dataPost)
        // Last attach group added from the post's tags; text after it goes into a new block
        var anchorView: View? = null
        // getPostGallery(1) matches the group 1 that calcPostTextAndFiles gives to files placed
        // before the title.
        val panelHost = dataPost.files?.getPostGallery(1)?.takeIf { it.isNotEmpty() }?.let { gr ->
            val ui = UIItemAttachGroup(context, gr)
            container.addView(
                ui,
                container.indexOfChild(addImageFrame) + 1,
                LPL.createMW().marginTop(RealSizes.d5).get()
            )
            ui
        } ?: addImageFrame

        showAddAttachPanelFor(panelHost)

        // Text before the first image or gallery tag goes into mainItemText, and a later text
        // block replaces it. When canAppendAttacher is false, the first such text stops the loop.
        // Text after an image or gallery becomes a new block appended at the end of the container.
        for (item in items) {
            when (item) {
                is DataItemPostText -> {
                    if (anchorView != null) {
                        val ui = PostTextBlockView(context)
                        ui.editNextTextBlock.setText(item.postText.toString())
                        container.addView(
                            ui,
                            LPL.createMW().get()
                        )
                    } else {
                        mainItemText.editNextTextBlock.setText(item.postText.toString())
                        if (!canAppendAttacher) {
                            break
                        }
                    }
                }

                is DataItemTagImage -> {
                    item.file?.let { file ->
                        if (file.id == null) {
                            file.id = this.generateId()
                        }

                        val ui = UIItemAttachGroup(context, listOf(file))
                        container.addView(
                            ui,
                            container.childCount,
                            LPL.createMW().marginTop(RealSizes.d5).get()
                        )
                        anchorView = ui
                    }
                }

                is DataItemTagGallery -> {
                    UIItemAttachGroup(context, item.files).apply {
                        container.addView(
                            this,
                            container.childCount,
                            LPL.createMW().marginTop(RealSizes.d5).get()
                        )
                        anchorView = this
                    }
                }

                else -> {}
            }
        }

        // Keeps a text block as the last child, so there is always a place to type after the last
        // attachment.
        if (container.getLastChild() !is PostTextBlockView) {
            val ui = PostTextBlockView(context)
            container.addView(
                ui,
                LPL.createMW().get()
            )
        }
        if (type != 3) {
            gone(periodSelector)
        } else {
            periodSelector.setData(dataPost.calendar_date_from, dataPost.calendar_date_to)
        }

        updateContainerItems()

        // Layout animations are turned on only after a delay, presumably so the bulk inserts above
        // do not animate.
        postDelayed({
            setupAnimations()
        }, 300)
    }

    private fun setupAnimations() {
        LinearLayoutUtils.setAnimations(container)
    }

    /**
     * With exactly one community, it is selected unless its id is already the current one. With
     * several communities and none chosen, the one with id 27 is selected if present; otherwise
     * nothing happens.
     */
    private fun setupDefaultCommunity(list: ArrayList<DataItemDynamic>, screen: UIScreenCreatePost) {
        if (list.size == 1) {
            val community = list.getOrNull(0) ?: return
            if (screen.communityId != community.int("community", "id")) {
                screen.selectCommunity(community)
            }
        } else {
            if (screen.communityId == null) {
                val myCommunity = list.firstOrNull {
                    it.int(
                        "community",
                        "id"
                    ) == 27
                } ?: return
                screen.selectCommunity(myCommunity)
            }
        }
    }

    /**
     * Shows the publishable communities in a two-column list. Id 43 is left out and the
     * "subscribe" key is stripped from every item before PostsApi.assembleCommunityList processes
     * the list.
     */
    private fun requestSelectCommunity() {
        val request = PostsApi.communitiesCanPublish
        DialogRequestList(context).also { dialog ->
            dialog.setTitle(getStr("ui_posts_spinner_group_hint"))
            dialog.listView.setGrid(2)
            dialog.listView.setCustomGetListFunction { _, args ->
                request.createListByIdPath(
                    arrayOf<Any?>("community", "id"), "UIScreenCommunitiesSubtypeCommunity", *args
                ).apply {
                    removeAll {
                        val data = (it as? DataItemDynamic?)
                        data?.remove("subscribe")
                        (data?.int("community", "id") ?: 0) == 43
                    }
                    PostsApi.assembleCommunityList(this)
                }
            }
            dialog.setDataFiltered(
                request, Request.EmptyArgs, RealSizes.d400, true,
                DataItemNoDataFix(getStr("community_not_found"))
            )
            dialog.listView.setOnItemClick { _, _, item ->
                if (item is DataItemDynamic) {
                    // The add entry opens the community creation screen and arms waitForCommunity,
                    // so onResult can select the new community.
                    if (item.subtype == "UIScreenCommunitiesSubtypeCommunityAdd") {
                        "/community/add".runUrl()
                        waitForCommunity = true
                    } else {
                        selectCommunity(item)
                    }
                }
                dialog.hide()
            }
            dialog.listView.setActionListener("UIScreenCommunitiesActionCommunityEditClicked") { _, _, o ->
                (o as? DataResultDynamic.DataItemDynamic)?.run {
                    "/community/edit/${id}".runUrl()
                    // waitForCommunity is armed only when the edited community is the current one.
                    waitForCommunity = id == communityId
                    dialog.hide()
                }
            }
            dialog.show()
        }
    }

    /**
     * Copies title, id, logo and color from the item's community object. The on-behalf option is
     * offered only when the item's is_show_author is true; otherwise it is hidden and unchecked,
     * so is_show_author is sent as true.
     */
    private fun selectCommunity(community: DataItemDynamic) {
        community.getString("", "community", "title")?.let {
            setCommunityTitle(it)
        }

        communityId = community.getInteger(null, "community", "id")
        communityLogo = community.getString(null, "community", "logo")
        communityColor = community.getString(null, "community", "color")
        if (community.getBoolean(false, "is_show_author")) {
            visible(onBehalfContainer)
        } else {
            gone(onBehalfContainer)
            onBehalfCheckBox.setChecked(false, false)
        }
        setCircleImage()
    }

    /**
     * Clearing focus first lets the editors finish input before validation. Files are sent in
     * container order with a running sort index. A file whose id matches one of the loaded post's
     * files is sent under "id", and any other file under "attach_id".
     */
    private fun sendForm() {
        container.requestFocus()
        if (!isFormOk()) {
            return
        }

        val textAndFiles = calcPostTextAndFiles()
        val files = textAndFiles.second
        val oldFiles = dataPost?.files ?: emptyList()
        var sort = 0
        val images = JSONArray()
        files.forEach { f ->
            val oldFile = oldFiles.firstOrNull { q ->
                q.id == f.id
            }
            images.put(
                json()
                    .set("sort", sort++)
                    .set("title", f.title)
                    .set("fileGroup", f.group)
                    .set("link", f.link)
                    .set("src", f.src)
                    .set("preview_src", f.preview_src)
                    .set("placeholderColor", f.placeholder_color)
                    .set("goods", f.goods?.id)
                    .set(if (oldFile == null) "attach_id" else "id", f.id)
                    .toJSONObject()
            )
        }


        // These are the ids still in the form. Loaded ids not among them are sent as delete
        // entries. Example: loaded [1, 2], current [2, 50] sends 2 as id, 50 as attach_id and {id:
        // 1, delete: true}.
        val deletedIds = files.mapNotNull {
            it.id
        }

        val oldIds = oldFiles.mapNotNull {
            it.id
        }

        val deletedFiles = oldIds.filter { it !in deletedIds }
        deletedFiles.forEach { fd ->
            images.put(
                json()
                    .set("id", fd)
                    .set("delete", true)
                    .toJSONObject()
            )
        }

        RequestPostAddUpdate.showProgress(
            RequestPostAddUpdate.args(
                postId,
                titleItem.editPostTitle.text.toString(),
                textAndFiles.first,
                communityId ?: 27,
                type,
                null,
                periodSelector.dateFrom?.let {
                    DateFormats.Time.format(it)
                },
                periodSelector.dateTo?.let {
                    DateFormats.Time.format(it)
                },
                null,
                true,
                !onBehalfCheckBox.isChecked(),
                images
            )
        ) {
            // On success, publishing is tracked only for new posts, with the returned id when
            // there is one. The draft is then cleared and draft saving turned off, so leaving the
            // screen does not save a draft again.
            showPostedOkDialog()
            if (postId == null) {
                val post_id = it.int("id")
                sendCustomTrackingAction(
                    "af_publish_post",
                    "post",
                    "published",
                    post_id?.let { pid -> hashMapOf("post_id" to pid.toString()) })
            }
            isNeedSaveDraft = false
            storage.clear()
        }
    }

    /**
     * When the spinner is locked, a non-blank name is prefixed with the "post_to" text, so the
     * result depends on onSetCommunities having set isEnabled first.
     */
    private fun setCommunityTitle(s: String) {
        val grTitle = if (spinnerGroups.isEnabled || s.isBlank()) {
            s
        } else {
            getStr("post_to") + " " + s
        }
        spinnerGroups.setText(grTitle)
    }

    /**
     * Looks up the current community in the cached list to show or hide the on-behalf option. If
     * the cache is missing or has no match, the option is hidden.
     */
    private fun setupCurrentCommunity() {
        val item =
            PostsApi.communitiesCanPublish.cacheData?.searchItem("items", object : DataResultDynamic.ItemFilter {
                override fun isFind(obj: DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                    return obj.int("community", "id") == communityId
                }
            })

        if (item?.getBoolean(false, "is_show_author") == true) {
            visible(onBehalfContainer)
        } else {
            gone(onBehalfContainer)
        }

        setCircleImage()
    }

    /**
     * Confirming the success message sends a back request, which closes the screen.
     */
    private fun showPostedOkDialog() {
        DialogMessage(context)
            .setMessage(
                getStr("warning"), getStr("ui_posts_create_posted_ok"), false, getStr("ok")
            ) {
                Events.requestBack.sendEvent()
            }.show()
    }

    /**
     * updateContainerItems runs after every structural change to the container in this class.
     */
    fun deleteAttachGroup(ui: UIItemAttachGroup) {
        container.removeView(ui)
        updateContainerItems()
    }

    /**
     * Does something only when the loaded post has an order. The bitmap is cached in memory under
     * "order_check_" plus the order id. A null result from ICOHelper is neither cached nor passed
     * to the callback.
     */
    fun findCheck(callback: (Bitmap) -> Unit) {
        val root = dataPost
        root?.order?.let { order ->
            val key = "order_check_" + order.id
            val img = ImageLoader.getBitmapFromMemCache(key)
            if (img != null) {
                callback(img)
            } else {
                ThreadHelper.execute({
                    ICOHelper.getCheckBitmap(order, root)
                }, {
                    if (it != null) {
                        ImageLoader.addBitmapToMemoryCache(key, it)
                        callback(it)
                    }
                })
            }
        }
    }

    /**
     * Ignored unless the add panel is in the container after its first position. A new file joins
     * the attach group right before the panel, or else goes into a new group inserted at the
     * panel's position, which pushes the panel one step down.
     */
    override fun onAddAttach(attach: MediaAttachment) {
        val indexOfPanel = container.indexOfChild(panelAddAttach)
        if (indexOfPanel > 0) {
            val file = DataPostFile().apply {
                id = generateId()
                src = attach.url
                preview_src = attach.previewUrl
                title = attach.description
                width = attach.width
                height = attach.height
                goods = attach.goodsId?.let { goodsId ->
                    DataPostFileGoods().also {
                        it.id = goodsId.toInt()
                    }
                }
                type = if (attach.isVideo) "video" else "image"
            }
            val grView = container.getChildAt(indexOfPanel - 1)
            if (grView is UIItemAttachGroup) {
                grView.addData(file)
            } else {
                UIItemAttachGroup(context, listOf(file)).also {
                    container.addView(
                        it,
                        indexOfPanel,
                        LPL.createMW().marginTop(RealSizes.d5).get()
                    )
                    // If the panel is now the last child, a text block is added after it so the
                    // form still ends with text.
                    if (container.childCount == indexOfPanel + 2) {
                        container.addView(
                            PostTextBlockView(context),
                            indexOfPanel + 2,
                            LPL.createMW().get()
                        )
                    }
                }
            }
            updateContainerItems()
        }
    }

    override fun onDestroyScreen() {
        super.onDestroyScreen()
        getUIScroll(this).viewTreeObserver.removeOnScrollChangedListener(
            onScrollListener
        )
    }

    /**
     * Saves or clears the draft only when the screen is left with Back and draft saving is still
     * on. waitForCommunity is reset on every detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        waitForCommunity = false
        if (getLastMovementType() == NavShellMovementType.Back && isNeedSaveDraft) {
            val post = createPostFromFields()
            if (post != null) {
                storage.save(post)
                ShortcutBaseT.show(getStr("draft_saved_message"))
            } else {
                storage.clear()
            }
        }
    }

    /**
     * Finishes a split that was put off while the keyboard was open, posted so that it runs after
     * the keyboard change has been handled.
     */
    override fun onKeyboardChanged() {
        if (!isKeyboardOpen()) {
            nextEditorForSplit?.also { e ->
                post {
                    addAttachPanelToFloatingPosition(e)
                }
            }
            nextEditorForSplit = null
        }
    }

    /**
     * Acts only while waitForCommunity is set and the result has is_community true. The community
     * list is reloaded, and the entry whose id matches the result's id is selected.
     */
    override fun onResult(o: Any) {
        val result = o as? DataResultDynamic
        if (result != null && waitForCommunity && result.bool("is_community") == true) {
            val communityId = result.int("id")
            PostsApi.communitiesCanPublish.showProgress(Request.EmptyArgs) { communities ->
                communities.searchItem("items", object : DataResultDynamic.ItemFilter {
                    override fun isFind(obj: DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                        return obj.int("community", "id") == communityId
                    }
                })?.let {
                    selectCommunity(it)
                }
            }
        }
    }

    /**
     * Splits the focused text block at the cursor end: the text before it stays and the text after
     * it moves to a new block inserted right after. Then the add panel is shown between the two.
     * Example: "Hello world" with the cursor after "Hello" leaves "Hello" and creates a block with
     * "world".
     */
    private fun addAttachPanelToFloatingPosition(nextEditorForSplit: UIEditor) {
        if (isKeyboardOpen()) {
            // Split is done once the keyboard has closed, see onKeyboardChanged
            this.nextEditorForSplit = nextEditorForSplit
            closeKeyboard()
        } else {
            val focusedEdit = nextEditorForSplit
            // Editors that are not inside a PostTextBlockView are left untouched.
            val container = focusedEdit.parent as? PostTextBlockView ?: return
            val containerIndex = this.container.indexOfChild(container)
            val textBefore = focusedEdit.text.subSequence(0, focusedEdit.selectionEnd).trim()
            val textAfter = focusedEdit.text.subSequence(focusedEdit.selectionEnd, focusedEdit.length())
                .trim()
            focusedEdit.setText(textBefore)
            focusedEdit.setSelection(textBefore.length)

            if (textAfter.length > 0) {
                PostTextBlockView(context).apply {
                    editNextTextBlock.setText(textAfter)
                    this@UIScreenCreatePost.container.addView(
                        this,
                        containerIndex + 1,
                        LPL.createMW().get()
                    )
                }
            }

            showAddAttachPanelFor(container)
            updateContainerItems()
            focusedEdit.requestFocus()
            // Focus is requested and then dropped, and any remaining focus in the activity is
            // cleared, so no editor stays focused after the split.
            focusedEdit.clearFocus()

            val focusedView = BaseApp.currentActivity?.currentFocus
            focusedView?.clearFocus()
        }
    }


    /**
     * Moves the single add panel to sit right after host. If it is already there, nothing changes.
     */
    fun showAddAttachPanelFor(host: View) {
        val indexOfPanel = container.indexOfChild(panelAddAttach)
        val indexOfHost = container.indexOfChild(host)
        if (indexOfPanel == indexOfHost + 1) return
        if (indexOfPanel != -1) {
            panelAddAttach.prepareForReuse()
            container.removeView(panelAddAttach)
        }
        val indexOfTitleItem = container.indexOfChild(titleItem)
        // The host index is read again after the removal, because removing a panel that sat before
        // the host shifts the host one place up.
        val indexOfHostEnd = container.indexOfChild(host) + 1
        // The info is shown only for posts with an order when the panel lands at or before the
        // title item.
        panelAddAttach.showInfo(dataPost?.order != null && indexOfTitleItem >= indexOfHostEnd)
        container.addView(
            panelAddAttach,
            indexOfHostEnd
        )
        updateContainerItems()
    }
}
