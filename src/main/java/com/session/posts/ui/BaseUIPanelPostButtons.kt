/*
 * Builds the white action row shown under a post: a like toggle, a like counter, and comments,
 * market, basket and share buttons, laid out left to right in one LinearLayout. Each property
 * initializer both creates its view and attaches it to a container, so the order of the
 * declarations matters. Every click handler reads the shared post field, which concrete subclasses
 * keep current through setData. The like button changes the post locally and animates first, then
 * confirms with the server and rolls back if the request fails.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.session.core.Events
import com.session.core.toContent
import com.session.core.runUrl
import com.session.core.data.DataPost
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.click
import com.session.core.extensions.sendAsync
import com.session.core.extensions.sendReferal
import com.session.core.interfaces.BaseViewDrawableCounterBubble
import com.session.core.interfaces.getCounters
import com.session.core.interfaces.IMarketHelper
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.RippleContainer
import com.session.core.utils.PaintsSessia
import com.session.posts.PostDrawables
import com.session.posts.PostShare
import com.session.posts.api.PostsApi
import com.session.posts.data.DataItemPostButtons
import com.garraria.AnimationUtils
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseBindedViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseUIPanelPostButtons(context: Context) :
    BaseBindedViewItem<DataItemPostButtons>(context) {

    companion object {
        /**
         * Height shared by every button and counter in the row, so all of them line up at the same
         * height.
         */
        internal val heightRow = RealSizes.d50
    }

    protected var frameModerate: UIButtonModerate? = null
    /**
     * Must be assigned before any button is clicked, since every click handler reads it and
     * reading a lateinit before assignment throws.
     */
    protected lateinit var post: DataPost
    /**
     * Gates navigation from the comments button and is passed back into setData when a like
     * toggles.
     */
    protected var toCommentsAble = false

    private val widthImage = RealSizes.d42
    private val padImage = RealSizes.d8

    /**
     * Declared before imageLike and imageLikeEffect because their initializers add themselves to
     * it; the effect is added second, so it draws over the icon.
     */
    private val frameLike = RelativeLayout(context)

    private val imageLike = ResourceImageLayout(context).apply {
        setPadding(padImage, 0, padImage, 0)
    }.also {
        frameLike.addView(
            it,
            LPR.create(widthImage, heightRow).center().get()
        )
    }

    private val imageLikeEffect = ImageLayout(context).also {
        frameLike.addView(
            it,
            LPR.create(RealSizes.d30, RealSizes.d30).center().get()
        )
        // Toggles the like locally, plays the animation and sends the request
        frameLike.click {
            // Ignores taps while a like request for this post id is still pending, so a second
            // flip cannot start before the first is confirmed or rolled back.
            if (!PostsApi.requestLike.hasRequest(post.id)) {
                // The post object and its old values are captured so a failed request restores
                // exactly this post, even if the view has since been bound to another one.
                val likedPost = post
                val wasLike = post.is_like
                val wasCount = post.like_count
                // true becomes false, false becomes true, and null becomes true.
                post.is_like = post.is_like != true
                // Example: an unliked post with 10 likes becomes liked with 11, and a liked post
                // with 11 becomes unliked with 10.
                post.like_count += if (post.is_like == null || !post.is_like!!) -1 else 1
                setData(post, toCommentsAble)
                // When liked, the icon shrinks to 0.2, swaps its image, and grows to 1.2. The
                // heart effect then grows to 1.6 and fades over 300 ms while the icon settles back
                // to 1.
                if (post.is_like!!) {
                    imageLike.clearAnimation()
                    AnimationUtils.scale(imageLike, 150, 1f, 0.2f) {
                        setupLikes(null)
                        AnimationUtils.scale(imageLike, 150, 0.2f, 1.2f) {
                            AnimationUtils.scale_and_hide(
                                addEffectView(ResourceBitmaps.get(PostDrawables.love_effect)),
                                300,
                                1f,
                                1.6f,
                                true
                            ) {
                                removerEffectView()
                            }
                            AnimationUtils.scale(imageLike, 150, 1.2f, 1f) {

                            }
                        }
                    }
                } else {
                    // When unliked, any running effect is dropped first; the icon then dips to 0.5
                    // and returns while its image switches to off.
                    imageLike.clearAnimation()
                    removerEffectView()
                    AnimationUtils.scale(imageLike, 150, 1f, 0.5f) {
                        setupLikes(null)
                        AnimationUtils.scale(imageLike, 150, 0.5f, 1f) {

                        }
                    }
                }
                // Runs on the main thread so the result handling can touch views directly.
                GlobalScope.launch(Dispatchers.Main) {
                    val result = sendAsync(PostsApi.requestLike, post.id).await() as Request.Response
                    if (result.isOk) {
                        UIItemPost.likeAction(context, result.data as DataResultDynamic)
                    } else {
                        likedPost.is_like = wasLike
                        likedPost.like_count = wasCount
                        // Redraws only if this view still shows the same post instance; otherwise
                        // only the data is restored.
                        if (post === likedPost) setData(post, toCommentsAble)
                    }
                }
            }
        }
    }

    /**
     * Opens the screen listing who liked the post.
     */
    private val frameLikes = RippleContainer(context).apply {
        click {
            EventsUtils.Event(
                Events.toContentUI,
                UIScreenLikes(this@apply.context, post.id)
            )
        }
    }

    protected val viewNewLikes: BaseViewDrawableCounterBubble =
        getCounters().createViewDrawableCounterBubble(context)

    protected val textLikes = TextView(context).also {
        it.setPadding(0, 0, RealSizes.d4, 0)
        PaintsSessia.SetGray(it, 14)
        it.gravity = Gravity.CENTER_VERTICAL
        // The counter bubble is placed right of the text, so it follows the number as the text
        // width changes.
        frameLikes.addView(it, LPR.create(LPR.WRAP.toInt(), heightRow).get())
        frameLikes.addView(
            viewNewLikes,
            LPR.create(LPR.WRAP.toInt(), LPR.WRAP.toInt()).centerV().marginRight(RealSizes.d4).rightOf(it).get()
        )
    }

    private val frameComments = RelativeLayout(context).apply {
        click {
            // Tapping does nothing unless toCommentsAble is set.
            if (toCommentsAble)
                toContent(UIScreenPost(this@apply.context, post.id, null, post, true))
        }
        addView(
            BitmapPaintGetterView(context).apply {
                setPadding(padImage, 0, padImage, 0)
                crop = false
                getter.setResource("ic_post_comments_svg", widthImage)
            },
            LPR.create(widthImage, heightRow).get()
        )
    }

    protected val viewNewComments: BaseViewDrawableCounterBubble =
        getCounters().createViewDrawableCounterBubble(context)

    protected val textComments = TextView(context).also {
        it.setPadding(0, 0, RealSizes.d4, 0)
        PaintsSessia.SetGray(it, 14)
        it.gravity = Gravity.CENTER_VERTICAL
        // The left margin of one icon width places the text after the comments icon, which sits at
        // the frame's left edge.
        frameComments.addView(it, LPR.create(LPR.WRAP.toInt(), heightRow).marginLeft(widthImage).get())
        frameComments.addView(
            viewNewComments,
            LPR.create(LPR.WRAP.toInt(), LPR.WRAP.toInt()).centerV().marginRight(RealSizes.d4).rightOf(it).get()
        )
    }

    protected val frameShare = BitmapPaintGetterView(context).apply {
        crop = false
        getter.setResource("ic_post_share_svg", widthImage)
        setPadding(RealSizes.d10, 0, RealSizes.d10, 0)
        click {
            PostShare.share(this@apply.context, post)
        }
    }

    protected val frameMarket = ResourceImageLayout(context).apply {
        setResource("ic_post_shop_svg", false)
        setPadding(padImage, 0, padImage, 0)
        click {
            val memberId = post.order?.member_id
            val storeId = post.order?.store_id
            val helper = Helpers.get(IMarketHelper::class.java)
            val companyId = post.order?.company_id
            // Requires both the market helper and a store id. The referral is sent only when the
            // order has a member id and its company_id is not 5. The created screen is opened only
            // when the helper returns one.
            if (helper != null && storeId != null) {
                if (companyId != 5 && memberId != null) {
                    memberId.sendReferal()
                }
                helper.createMarketScreen(context, storeId) { it?.let { toContent(it) } }
            }
        }
    }

    protected val frameBasket = ResourceImageLayout(context).apply {
        setResource("ic_post_cart_svg", false)
        setPadding(padImage, 0, padImage, 0)
        click {
            val memberId = post.order?.member_id
            val storeId = post.order?.store_id
            val orderId = post.order?.id
            val helper = Helpers.get(IMarketHelper::class.java)
            // Needs the helper, a store id and an order id; for store 7 and order 12 the opened
            // path is /shop/7/cart?order=12.
            if (helper != null && storeId != null && orderId != null) {
                if (memberId != null) {
                    memberId.sendReferal()
                }
                runUrl("/shop/$storeId/cart?order=$orderId")
            }
        }
    }

    // Flexible spacer, takes the remaining width in a LinearLayout
    protected val splitterView = View(context).apply {
        layoutParams = LPL.create(0, 0).weight(1f).get()
    }

    /**
     * Fixed child order: like icon, like count, comments, market, basket, share.
     */
    protected val linear = LinearLayout(context).apply {
        addView(frameLike, LPL.createWrap().get())
        addView(frameLikes, LPL.createWrap().get())
        addView(frameComments, LPL.createWrap().get())
        addView(frameMarket, LPL.create(widthImage, heightRow).get())
        addView(frameBasket, LPL.create(widthImage, heightRow).get())
        addView(frameShare, LPL.create(widthImage, heightRow).get())
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(
            linear,
            LPR
                .createMW()
                .margins(RealSizes.d10, 0, RealSizes.d10).get()
        )
    }

    /**
     * Reuses the single effect view, stopping its current animation and setting the new bitmap
     * before it is animated again.
     */
    private fun addEffectView(bitmap: Bitmap): ImageLayout {
        imageLikeEffect.clearAnimation()
        imageLikeEffect.Set(bitmap, false)
        return imageLikeEffect
    }

    protected fun removerEffectView() {
        imageLikeEffect.Clear()
    }

    /**
     * With server data, the icon follows its "is_like" flag, defaulting to off; without it, the
     * icon follows post.is_like, and null also shows off.
     */
    protected fun setupLikes(data: DataResultDynamic?) {
        if (data != null) {
            imageLike.setResource(
                if (data.getBoolean(false, "is_like"))
                    "ic_post_likeon_svg"
                else "ic_post_likeoff_svg",
                false
            )
        } else {
            imageLike.setResource(
                if (post.is_like != null && post.is_like!!)
                    "ic_post_likeon_svg"
                else "ic_post_likeoff_svg",
                false
            )
        }
    }

    /**
     * Subclasses render the item here; the like click calls it right after changing the post so
     * the counters redraw.
     */
    abstract fun setData(item: DataPost, toCommentsAble: Boolean)
    abstract override fun handle(messageId: Int?, data: Any?)

}
