/*
 * Shows a feed of posts from a BaseRequestPosts in a recycler, building the rows itself from the
 * request's cached data. In tile mode (floatingManager.isTiles) each post becomes a small item
 * with one preview image; otherwise the post itself is the row. When there are no posts, a no-data
 * item and an optional background appear instead. Subclasses add header and footer rows through
 * hooks and can switch arguments with setNewArgs. A ComponentScreenPostStat reads the ids of
 * visible posts and writes returned stats back into the matching posts.
 */
package com.session.posts.ui

import android.content.Context

import com.session.core.AppType
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getStr
import com.session.core.extensions.postMainThread
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DataItemPostSmall
import com.session.core.interfaces.DataItemPostSmallVideo
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.postsOpt
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHasRequestRecycle
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.posts.ComponentScreenPostStat
import com.session.posts.api.BaseRequestPosts
import com.session.posts.getFeedGallery
import com.session.posts.getImageUrl
import com.session.posts.isCheque
import com.session.posts.isPlayableVideoSlide
import com.session.posts.ui.floating.ManagerPostsFloating
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest

/**
 * Базовый экран: лента постов (UISessionRequestRecycle + кастомный getList).
 */
abstract class BaseUIScreenPosts(
    context: Context,
    val request: BaseRequestPosts,
    var args: Array<out Any?>,
    private val feedType: DataPost.FeedType,
) : BaseScreen(context), IScreenHasRequestRecycle, IScreenDynamicHeader {
    /**
     * Renaming the JVM getter keeps it from clashing with the getListView() override below, which
     * would otherwise compile to the same method signature.
     */
    @get:JvmName("getPostsListView")
    var listView: UISessionRequestRecycle = getUIRecycle(this)
    override fun getListView(): UIRequestRecycle = listView
    /**
     * Only whether this is null matters to the no-data logic: non-null picks a text badge plus a
     * background built from it, while null picks a DataItemNoDataFix and no background.
     */
    protected var emptyBgResource: String? = null
    /**
     * Height of a leading DataItemSpace, added only when above 0; the same value is added to the
     * offset or margin of no-data items.
     */
    protected var topItemsOffset = 0
    private var isUnderHeader = false

    /**
     * Its isTiles flag is read on every list build and every stat visibility query, so both follow
     * the current mode.
     */
    private val floatingManager = ManagerPostsFloating(this)
    /**
     * Resolved on first use and may be null, in which case handle() skips subscription events
     * entirely.
     */
    private val billing: IBillingHelper? by lazy { Helpers.get(IBillingHelper::class.java) }

    init {
        postsOpt?.registerPostItemView()

        listView.setGrid(3)
        // Runs on each list load with the request and args passed in, which shadow the screen's
        // own request and args properties.
        listView.setCustomGetListFunction { request, args ->
            val isTiles = floatingManager.isTiles
            listView.limitOnlyChangeAll = if (isTiles) 200 else 100

            val list = ArrayList<Any>()
            val data = (request as BaseRequestPosts).getCacheData(*args)

            if (topItemsOffset > 0)
                list.add(DataItemSpace(topItemsOffset))

            // With no cached data, the list holds at most the spacer and the background is left
            // unchanged.
            if (data != null) {
                val posts = data.posts
                if (posts?.isNotEmpty() == true) {
                    addHeaderItem(list)
                    @Suppress("UNCHECKED_CAST")
                    val postsCopy = data.posts.clone() as ArrayList<DataPost>
                    postsCopy.forEach {
                        // Posts without an id get no row, though they still reach addFooterItem
                        // through postsCopy.
                        if (it.id != null) {
                            it.feedType = feedType
                            val content: Any = if (isTiles) {
                                val images = it.files?.getFeedGallery()
                                val image = images?.firstOrNull()
                                // у чека без превью с текстовым первым слайдом берём картинку последнего или второго слайда
                                if (image?.isCheque() == true && image.preview_src == null && image.type?.startsWith("text") == true) {
                                    image.preview_src =
                                        images?.lastOrNull()
                                            ?.getImageUrl() ?: images?.getOrNull(1)?.getImageUrl()
                                }

                                val isVideo = image?.isPlayableVideoSlide() == true
                                // image is non-null here because isVideo is true only when image
                                // exists; the non-video branch may get a null image.
                                if (isVideo) DataItemPostSmallVideo(
                                    it, image!!
                                ) else DataItemPostSmall(it, image)
                            } else
                                it

                            list.add(content)
                        }
                    }
                    addFooterItem(postsCopy, list)
                    // Background changes go through postMainThread, so the view is touched there
                    // and not on the thread running this builder.
                    postMainThread {
                        setBackground(null)
                    }
                } else {
                    // Reached when posts is null or empty.
                    addNoDataItem(list, data)
                    postMainThread {
                        setBackground(emptyBgResource?.let { ResourceImageDrawable(this, it) })
                    }
                }

            }
            list
        }
        listView.setData(request, *args)

        addComponent(
            ComponentScreenPostStat(
                {
                    val isTiles = floatingManager.isTiles
                    // List mode widens the range by 2 rows on each side: visible 5..8 gives 3..10.
                    // Tile mode uses the exact visible range.
                    val start = listView.firstVisibleIndex - if (isTiles) 0 else 2
                    val end =
                        listView.lastVisibleIndex + if (isTiles) 0 else 2
                    val list = mutableListOf<Int>()
                    for (i in start..end)
                        // Only DataPost rows and DataItemPostSmall rows yield ids; other rows and
                        // indices outside the adapter are skipped.
                        listView.adapter.getOrNull(i)?.let {
                            (it as? DataPost)?.id
                                ?: (it as? DataItemPostSmall)?.postId
                        }?.let {
                            list.add(it)
                        }
                    list
                },
                { data, isChanged ->
                    var hasChanges = false
                    // Each returned item is matched to the first adapter post with the same id by
                    // a linear scan; items with no match are ignored.
                    data.itterate("items", DataResultDynamic.ItemVisitor { item ->
                        val id = item.getInteger(0, DataPost::id.name)
                        val post =
                            listView.adapter.asSequence().mapNotNull { it as? DataPost ?: (it as? DataItemPostSmall)?.post }
                                .firstOrNull {
                                    it.id == id
                                } ?: return@ItemVisitor
                        // fillWith is called before the || so every matched item is applied even
                        // after a change was already seen.
                        hasChanges =
                            ComponentScreenPostStat.fillWith(post, item) || hasChanges
                    })

                    // Reload only when a post changed and the caller's isChanged flag is also set.
                    if (hasChanges && isChanged)
                        listView.reloadAdapter()
                }),
        )
    }

    /** Добавляет элемент «нет данных»: текст ошибки при кодах 4xx, иначе строку strNoData запроса. */
    open fun addNoDataItem(
        items: ArrayList<Any>,
        posts: DataPosts
    ) {
        val code = posts.code_raw
        val errorTxt = posts.savedErrorMessage
        // For example, code 404 with a saved message shows that message; code 500, or a 4xx code
        // without a message, shows the request's strNoData text.
        if (code in 400..499 && errorTxt != null) {
            // The badge's top offset is the helper's default plus topItemsOffset, so it clears the
            // spacer.
            val item = emptyBgResource?.let {
                coreUi.createDataItemNoDataTextBadge(
                    null,
                    errorTxt,
                    ICoreUiHelper.defaultTopOffsetOfDataItemNoDataTextBadge + topItemsOffset
                )
            } ?: DataItemNoDataFix(errorTxt, margin = topItemsOffset)

            items.add(item)
        } else {
            val item = emptyBgResource?.let {
                coreUi.createDataItemNoDataTextBadge(
                    null,
                    getStr((listView.request as BaseRequestPosts).strNoData),
                    ICoreUiHelper.defaultTopOffsetOfDataItemNoDataTextBadge + topItemsOffset
                )
            } ?: DataItemNoDataFix(
                getStr((listView.request as BaseRequestPosts).strNoData),
                margin = topItemsOffset
            )

            items.add(item)
        }
    }

    override fun onHeaderScroll(value: Int) {

    }

    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage) {
        isUnderHeader = true
    }

    /**
     * Called only when posts are non-empty, after any spacer and before the post rows.
     */
    open fun addHeaderItem(items: ArrayList<Any>) {

    }

    /**
     * Receives the shallow copy, including posts skipped for having no id, after all post rows are
     * added.
     */
    open fun addFooterItem(posts: ArrayList<DataPost>, items: ArrayList<Any>) {

    }

    /**
     * The list is rebound to the same request with the new args and then asked to update.
     */
    protected fun setNewArgs(args: Array<Any>) {
        this.args = args
        listView.setData(request, *args)
        listView.requestUpdate()
    }

    /**
     * Title depends only on isMy; the message also depends on app type. For example, isMy true in
     * a non-client app gives posts_by_user_my_empty_message_business.
     */
    protected fun createDataItemNoPostsByUser(isMy: Boolean): IListRequest.IdentifiedItem {
        val titleRes = if (isMy) "posts_by_user_my_empty" else "posts_by_user_empty"

        val textRes = if (!AppType.current.isClient)
            if (isMy) "posts_by_user_my_empty_message_business" else "posts_by_user_empty_message_business"
        else if (isMy) "posts_by_user_my_empty_message" else "posts_by_user_empty_message"

        return coreUi.createDataItemNoDataTextBadge(
            getStr(titleRes),
            getStr(textRes)
        )
    }

    /**
     * Requests a list update on every attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        listView.requestUpdate()
    }

    override fun handle(messageType: Int, data: Any?) {
        val subscriptionApi = billing?.subscriptionApi
        // A successful subscription event with non-empty result args triggers an update. A
        // successful one with empty args does nothing and never reaches the when.
        if (subscriptionApi?.hasOKEvent(messageType) == true) {
            if (subscriptionApi.getResultFromParam(data)?.args?.isNotEmpty() == true)
                listView.requestUpdate()
        } else when (messageType) {
            // A top bar click scrolls the list back to its start.
            UIShell.eventClickTopBar -> {
                listView.scrollToTop(true)
            }
        }
    }
}
