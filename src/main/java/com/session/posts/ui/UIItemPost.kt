/*
 * Renders one post as a feed row and reacts to taps on it. setData builds an ordered list of rows
 * (title, media, attachments, title text, status badge, description, buyers, button panel) and
 * hands it to the base small-item layout. The media and attachment views are borrowed from a
 * per-class cache kept on the activity and are returned to it in onRecycle. While the view is
 * attached to a window, moderation events refresh only the status badge. The companion's
 * likeAction either raises the rate-us event or asks the user to confirm a guarantor request
 * before sending it.
 */
package com.session.posts.ui

import android.content.Context
import android.view.View
import com.session.core.Events
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickersMediaAndLinks
import com.session.core.extensions.json
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.sendReferal
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.IUIItemAttach
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.core.ui.UIItemSmall
import com.session.core.utils.Tests
import com.session.posts.api.PostsApi
import com.session.posts.createView
import com.session.posts.getAttaches
import com.session.posts.getFeedGallery
import com.session.posts.getFitAspect
import com.session.posts.getImageUrl
import com.session.posts.isCheque
import com.garraria.AbstractActivity
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer
import java.util.Locale

class UIItemPost(context: Context) :
    UIItemSmall(context), EventsUtils.EventHandler, ListVisualizer.DataBinder<DataPost>,
    ListVisualizer.ItemView<DataPost>, ListVisualizer.Recyclable<DataPost> {

    /**
     * One button panel per item, reused across every bind and always added as the last row.
     */
    private val uiLikePanel = UIPanelPostButtons(context)

    /**
     * May be null, and then moderation status is unknown: taps always open the post screen and the
     * badge falls back to the post's own status name.
     */
    private val helperModerate: IModerateReceiptHelper? = Helpers.get(IModerateReceiptHelper::class.java)


    init {
        click {
            // The post is put in the memory cache before either path. It goes to moderation only
            // when it is moderatable and the helper reports a status other than Unmoderatable. A
            // null helper or null status opens the regular post screen instead.
            post?.let { post ->
                val needModerate = post.kickbacks?.can_moderate == true
                PostsApi.post.addToMemCache(post)
                val status = helperModerate?.getStatus(post)
                if (needModerate && status != null && status != ModerateReceiptStatus.Unmoderatable) {
                    runUrl("/post/moderate/${post.id}")
                } else {
                    // The referral is sent only when the post's order has a member id, and it
                    // reads the post stored at tap time.
                    this@UIItemPost.post?.order?.member_id?.let { sendReferal(it) }
                    UIScreenPost(context, post.id.toInt(), null, post).toContent()
                }
            }
        }
        setSpaceHeight(RealSizes.intSize0)
        backgroundDrawer.setHighlightColor(null)
        setPaddingBottomText(0)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing only while attached keeps detached or recycled rows from receiving
        // moderation events.
        EventsUtils.Bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
    }

    override fun actualizeData(data: DataPost) {
        // Moderatable posts rebuild the whole layout. Other posts only replace the stored
        // reference, so rows already built keep showing the earlier data.
        if (data.kickbacks?.can_moderate == true) {
            setData(0, data)
        } else {
            post = data
        }
    }

    override fun changeData(data: DataPost) {
        setData(0, data)
    }

    override fun onRecycle() {
        // Each borrowed view is cleared from its field first, so a second recycle finds nothing.
        // It is detached from its parent before it goes back to the cache, so another row can add
        // it.
        uiGallery?.let {
            uiGallery = null
            it.clean()
            it.removeFromParent()
            recycleToCache(
                it.javaClass,
                it
            )
        }
        uiFile?.let {
            uiFile = null
            (it as View).removeFromParent()
            recycleToCache(
                it.javaClass,
                it
            )
            it.clean()
        }
        uiAttach?.let {
            uiAttach = null
            it.removeFromParent()
            recycleToCache(
                it.javaClass,
                it
            )
            it.clean()
        }
    }

    override fun handle(eventId: Int, o: Any?) {
        when (eventId) {
            // Only the badge drawer's text changes and the view is redrawn. The row list is not
            // rebuilt. The helper's replacement name takes precedence over the post's own status
            // name.
            IModerateReceiptHelper.eventModeration -> {
                post?.let {
                    val status = helperModerate?.getReplacedStatusName(it)
                        ?: it.kickbacks?.status_name

                    if (status != null) {
                        statusDrawer.setData(status)
                        invalidate()
                    }
                }
            }
        }
    }

    private var post: DataPost? = null

    override fun setData(position: Int, data: DataPost) {
        setData(data)
    }


    /**
     * Views borrowed for the current post, held so onRecycle can hand them back to the cache.
     */
    private var uiGallery: UIPanelPostGallery? = null
    private var uiFile: IUIItemAttach? = null
    private var uiAttach: PostFilesView? = null
    private var isCheck: Boolean = false

    private val titleDrawer = SmallDrawerPostTitle(this)
    private val buyersDrawer = SmallDrawerPostBuyers(this)

    private val statusDrawer = StatusBadgeItemDrawer(this)

    fun setData(p: DataPost) {
        this.post = p
        setPaddingTopText(RealSizes.intSize0)
        val list = ArrayList<DataItemSmall>()

        titleDrawer.setData(p)
        list.add(DataItemSmall().apply {
            dataItemSmallDrawer = titleDrawer
        })

        // Media shown in the gallery area. The remaining attachments come from getAttaches below.
        val gallery = p.files?.let { it.getFeedGallery() }

        // Finds the first cheque; a text cheque without a preview borrows an image from the gallery
        isCheck = gallery?.firstOrNull { f ->
            f.isCheque().let {
                if (it && f.preview_src == null) {
                    if (f.type?.startsWith("text") == true) {
                        f.preview_src = gallery.lastOrNull()?.getImageUrl() ?: (
                                gallery.getOrNull(1)?.getImageUrl() ?: null)
                    }
                }
                return@let it
            }
        } != null

        // Base64 previews from the post are copied onto the first gallery file only.
        p.small_preview?.let { gallery?.firstOrNull()?.previewBase64 = it }
        p.small_preview_box?.let { gallery?.firstOrNull()?.previewBase64Square = it }
        val items = p.files?.let { it.getAttaches() }

        // Exactly one file gets its own view sized by aspect: with a display width of 1080 and a
        // fit aspect of 0.75, the row height is 810. Two or more files share a cached gallery
        // panel whose height it reports itself.
        if (gallery != null && gallery.isNotEmpty()) {
            if (gallery.size == 1) {
                val file = gallery[0]
                val aspect2 = file.getFitAspect()
                val height = (displayWidth * aspect2).toInt()
                val fileView = file.createView(context)
                uiFile = fileView
                fileView.setFile(p, file, ItemAttachLocation.FeedSingle, aspect2)
                list.add(DataItemSmall().apply {
                    customView = fileView as View
                    paddingTop = 0
                    customViewHeight = height
                })
            } else {
                val uiGallery = (context.recycleFromCache(UIPanelPostGallery::class.java) ?: run {
                    UIPanelPostGallery(context)
                }).apply {
                    // The position listener is set only if the post has a member id at bind time.
                    // It reads the id from whatever post is stored when it fires.
                    this.takeIf { p.order?.member_id != null }?.let {

                        onPositionChanged = {
                            this@UIItemPost.post?.order?.member_id?.let { member_id ->
                                sendReferal(member_id)
                            }
                        }
                    }
                }
                this.uiGallery = uiGallery
                uiGallery.setFiles(
                    p,
                    gallery,
                    ItemAttachLocation.FeedGallery,
                    null
                )
                list.add(DataItemSmall().apply {
                    customView = uiGallery
                    paddingTop = 0
                    customViewHeight = uiGallery.calculatedHeight
                })
            }
        }

        if (!items.isNullOrEmpty()) {
            // A cached files view is reused when available. Otherwise a new one is made, and it is
            // returned to the cache in onRecycle.
            this.uiAttach = context.recycleFromCache(PostFilesView::class.java) ?: run {
                PostFilesView(context)
            }
            this.uiAttach?.setData(p, items)
            list.add(DataItemSmall().apply {
                paddingTop = RealSizes.intSize5
                customView = uiAttach as View
            })
        }

        list.add(DataItemSmall().apply {
            paddingTop = RealSizes.intSize8
            fontsize = 20
            fonttypeface = "OpenSans-SemiBold.ttf"
            text = p.title
        })

        // With this test flag on, a post without kickbacks gets a kickbacks object with status id
        // 2, so the status row is built.
        if (Tests.PostAllFileAndAddon) {
            p.kickbacks = p.kickbacks ?: DataPost.DataPostKickbacks().apply {
                status_id = 2;status_name =
                "В ОЖИДАНИИ"
            }
        }

        // A status id of 1 means no badge row. Any other id, or a null one, uses the helper's
        // replaced name or else the post's status name, and adds a row only if one of them is
        // non-null.
        val status = if (p.kickbacks?.status_id == 1) {
            null
        } else helperModerate?.getReplacedStatusName(p) ?: p.kickbacks?.status_name


        status?.let { st ->
            list.add(DataItemSmall().apply {
                paddingTop = RealSizes.intSize10
                statusDrawer.setData(st)
                dataItemSmallDrawer = statusDrawer
            })
        }

        // Empty or null descriptions add no row. The trimmed text gets stickers, media and links
        // styled, then a greyed "more" suffix.
        p.description?.takeIf { it.isNotEmpty() }?.let { txt ->
            list.add(DataItemSmall().apply {
                lineSpacing = 1.15f
                fontsize = 17
                paddingTop = RealSizes.intSize10
                fonttypeface = "OpenSans-Regular.ttf"
                text = getWithStickersMediaAndLinks(
                    txt.trim(),
                    this@UIItemPost,
                    0xFF9266E4.toInt()
                ).append(" ")
                    .append(
                        CharsStyler.simple(
                            getStr("more"),
                            0xFF999999.toInt()
                        )
                    )
            })
        }

        // The buyers row appears only when the post has an order id.
        p.order?.id?.let {
            buyersDrawer.setData(it)
            list.add(DataItemSmall().apply {
                dataItemSmallDrawer = buyersDrawer
            })
        }

        list.add(DataItemSmall().apply {
            paddingTop = RealSizes.intSize5
            customView = uiLikePanel
        })

        // The first argument is true when is_show_author is false or null. The list order here is
        // the display order.
        setData(p.is_show_author != true, null, null, null, list, true)

        uiLikePanel.setData(p, true)
    }

    // Views are kept per class in the activity's view cache for reuse
    @Suppress("UNCHECKED_CAST")
    private fun viewCacheOf(context: Context, cls: Class<*>): HashSet<Any>? {
        val activity = context as? AbstractActivity ?: return null
        return activity.mapViewCache[cls] as? HashSet<Any>
            ?: HashSet<Any>().also { activity.mapViewCache[cls] = it }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Context.recycleFromCache(cls: Class<T>): T? {
        // Takes an arbitrary element, since HashSet has no order, and removes it so no two rows
        // share a view. Any failure yields null, so the caller builds a new view.
        val view = try {
            viewCacheOf(this, cls)?.let { set ->
                set.elementAtOrNull(0)?.also { set.remove(it) }
            }
        } catch (e: Throwable) {
            null
        }
        return view as T?
    }

    private fun recycleToCache(cls: Class<*>, view: Any) {
        viewCacheOf(context, cls)?.add(view)
    }


    companion object {
        /**
         * Created on first use and shared by all items. The %0 and %1 placeholders are filled from
         * the Args passed to showProgress.
         */
        private val requestGuarantor by lazy {
            SimpleRequestDynamic(
                "UIItemPostGuarantor", "users/guarantor",
                method = EMethod.Put,
                container = json()
                    .set("guarantor_code", "%0")
                    .set("company_id", "%1")
                    .set("is_subscribe", 0)
            )
        }

        /**
         * When is_account is missing it reads as null, which is not false. So only an explicit
         * false, with a company id other than 5, reaches the confirmation dialog. Anything else
         * raises the rate-us event.
         */
        fun likeAction(context: Context, data: DataResultDynamic) {
            val companyType = data.getInteger(0, "order_company_account", "company", "id")
            if (companyType == 5 ||
                data.getBoolean(null, "order_company_account", "is_account") != false
            ) {
                EventsUtils.Event(Events.eventShowRateUsDialog)
            } else {
                // The message is split around %s and the company name is inserted in bold. For
                // example, "Join %s?" gives "Join ", the name, then "?". With no %s, the name is
                // appended at the end.
                val text = getStr("post_like_company_dialog_message").split("%s")
                val companyName = data.getString("", "order_company_account", "company", "name")
                val message = CharsStyler.create()
                message.append(text[0])
                message.appendBold(companyName)
                text.getOrNull(1)?.let { message.append(it) }
                val icon = DialogMessage.show(
                    context,
                    getStr("warning"),
                    message.get(),
                    true,
                    getStr("yes").uppercase(Locale.ROOT),
                    {
                        // Runs only when the user confirms. It sends the member id and company id,
                        // and shows a success dialog after the request completes.
                        requestGuarantor.showProgress(
                            Args(
                                data.getString(
                                    "",
                                    "order_company_account",
                                    "member_id"
                                ), companyType
                            )
                        ) {
                            DialogMessage.show(
                                context,
                                getStr("congratulation"),
                                getStr("post_like_company_dialog_success")
                            )
                        }

                    },
                    getStr("no").uppercase(Locale.ROOT)
                ) {

                }.imageView
                // A missing or empty logo shows a bundled image resource. Otherwise the logo URL
                // is loaded into the dialog's image view.
                val logo = data.getString(null, "order_company_account", "company", "logo")
                if (logo.isNullOrEmpty()) {
                    icon.setResource("baba_lucky_png", false)
                } else {
                    ImageLoader.Load(icon, logo)
                }
            }
        }

    }

}
