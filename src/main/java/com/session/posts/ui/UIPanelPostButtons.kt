/*
 * Binds a post to its row of action buttons: like and comment counts, a moderation button or the
 * market and basket buttons, share visibility and new-item counter badges. The panel subscribes to
 * app events only while attached to a window. handle updates the like state when a like response
 * for the same post arrives, and it rebinds the row on a moderation event. Both depend on the post
 * stored by the last setData call. The splitter view is moved to follow whichever action buttons
 * are visible.
 */
package com.session.posts.ui

import android.content.Context

import com.session.core.AppType
import com.session.core.data.DataPost
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.isInProgress
import com.session.core.interfaces.isNeedModerate
import com.session.core.utils.FormatHelper
import com.session.posts.api.PostsApi
import com.session.posts.data.DataItemPostButtons
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic

class UIPanelPostButtons(context: Context) : BaseUIPanelPostButtons(context) {

    /**
     * Looked up once when the panel is built. While it is null, the moderation branch in setData
     * is never taken.
     */
    private val helperModerate: IModerateReceiptHelper? = Helpers.get(IModerateReceiptHelper::class.java)

    /**
     * Binding and unbinding are paired with attach and detach, so events reach the panel only
     * while it is on screen.
     */
    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventsUtils.Bind(this)
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
    }

    override fun actualizeData(data: DataItemPostButtons) {
        setData(data.post, false)
    }

    override fun handle(i: Int?, o: Any?) {
        handle(i as Int, o)
    }

    fun handle(i: Int, o: Any?) {
        // post_id defaults to 0 when absent, and the response is applied only when it matches this
        // row's post. A like on another post therefore leaves this row unchanged.
        if (PostsApi.requestLike.hasOKEvent(i)) {
            val dataFromResponceParam: DataResultDynamic = PostsApi.requestLike.getDataFromResponceParam(o)
            if (dataFromResponceParam.getInteger(0, "post_id") == post.id) {
                post.is_like = dataFromResponceParam.getBoolean(false, "is_like")
                setupLikes(dataFromResponceParam)
            }
        } else if (IModerateReceiptHelper.eventModeration == i) {
            // Rebinds with the stored flag so the moderation status is read again.
            setData(post, toCommentsAble)
        }
    }

    override fun setData(data: DataItemPostButtons) {
        val post: DataPost = data.post
        setData(post, false)
    }

    override fun setData(post: DataPost, toCommentsAble: Boolean) {
        this.post = post
        this.toCommentsAble = toCommentsAble
        // Null counts are set to 0 on the post itself, so the counters show a formatted zero and
        // not an empty value.
        if (null === post.like_count) post.like_count = 0
        if (null === post.comment_count) post.comment_count = 0

        setupLikes(null)
        removerEffectView()
        textLikes.setText(FormatHelper.getPrice(post.like_count))
        textComments.setText(FormatHelper.getPrice(post.comment_count))

        // The target index for the splitter is 6 when the moderation button is shown and 3 in
        // every other branch.
        var indexSplitter: Int = 3
        val status = helperModerate?.getStatus(post)
        // All of these must hold: a helper exists, kickbacks.can_moderate is true, and the status
        // needs moderation or is in progress. A null kickbacks or status counts as false.
        if (helperModerate != null && post.kickbacks?.can_moderate ?: false && (status?.isNeedModerate ?: false || status?.isInProgress ?: false)) {
            frameMarket.gone()
            frameBasket.gone()
            // The moderation button is created and added to linear only once, and later binds
            // reuse it.
            if (null == frameModerate) {
                frameModerate = UIButtonModerate(context, helperModerate)
                linear.addView(
                    frameModerate,
                    LPL.create(
                        LPL.WRAP.toInt(),
                        heightRow
                    ).centerV().get()
                )
            }
            frameModerate!!.setPost(post)
            frameModerate!!.visible()
            indexSplitter = 6
        } else {
            val currentBS = AppType.BUSINESS.isCurrent()
            if (null != frameModerate) frameModerate!!.gone()
            // Market needs store_id and member_id, and basket also needs the order id. Both stay
            // hidden in the business app type. For example, an order with store_id and member_id
            // but no id shows market and hides basket.
            if (null != post.order?.store_id && null != post.order?.member_id && !currentBS) {
                frameMarket.visible()
                indexSplitter = 3
            } else {
                frameMarket.gone()
                indexSplitter = 3
            }
            if (null != post.order?.store_id && null != post.order?.member_id && null != post.order?.id && !currentBS) {
                frameBasket.visible()
                indexSplitter = 3
            } else {
                frameBasket.gone()
                indexSplitter = 3
            }
        }
        // the splitter goes after the visible action buttons
        if (indexOfChild(splitterView) != indexSplitter) {
            linear.removeView(splitterView)
            linear.addView(splitterView, indexSplitter)
        }
        if (post.sharing_link.isNullOrBlank()) frameShare.gone() else frameShare.visible()

        // Badges are keyed by post id, so post.id must be non-null whenever a new-count field is
        // present, or the !! throws.
        if (null != post.new_comments_count) viewNewComments.setKeyData(
            ICountersHelper.getPostCommentsKey(
                post.id!!
            )
        ) else viewNewComments.resetData()
        if (null != post.new_likes_count) viewNewLikes.setKeyData(
            ICountersHelper.getPostLikesKey(
                post.id!!
            )
        ) else viewNewLikes.resetData()
    }

}
