/*
 * Builds a fixed-height, clickable row for one post attachment: the type badge on the left, a
 * title of up to two lines to its right, and an arrow that starts hidden. setData fills the badge
 * and title from a file and attaches that file's click listener for its parent post. setupGallery
 * instead relabels the row as a count of images and reuses the badge's gallery label, so the badge
 * must already have had setData.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.getStr
import com.session.core.utils.PaintsSessia
import com.session.posts.PostDrawables
import com.session.posts.getOnClickListener
import com.garraria.AbstractActivity
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout

@SuppressLint("ResourceType")
internal class PostAttachView(context: Context) : RelativeLayout(context) {
    companion object {
        // Reuses a view from the activity's view cache when one is available
        fun Create(context: Context): PostAttachView {
            val cached = try {
                val activity = context as? AbstractActivity
                val set = if (activity == null) null else {
                    activity.mapViewCache.get(PostAttachView::class.java) as? HashSet<Any>
                        ?: HashSet<Any>().also { activity.mapViewCache.put(PostAttachView::class.java, it) }
                }
                set?.elementAtOrNull(0)?.also { set.remove(it) }
            } catch (e: Throwable) {
                null
            }
            return (cached as PostAttachView?) ?: PostAttachView(context)
        }
    }

    /**
     * The id is set so textTitle can be placed with rightOf(uiAttach.id).
     */
    internal val uiAttach = PostAttachTypeView(context).apply { id = 1 }
    internal val textTitle: TextView = TextView(context).also {
        PaintsSessia.SetBlack(it, 15)
        it.gravity = Gravity.CENTER_VERTICAL
        it.maxLines = 2
    }

    /**
     * Kept across detach and hidden until a caller shows it; it is right-aligned and vertically
     * centered at 20 by 20, inside the right margin that the title leaves free.
     */
    internal var imageArrow: ImageLayout = ImageLayout(context).apply {
        is_clear_on_detach = false
        setOpaque(false)
        visibility = View.GONE
        Set(PostDrawables.ic_spinner_arrow_gray, false)
        lpr.width(RealSizes.intSize20).height(RealSizes.intSize20).centerV().right().marginRight(RealSizes.intSize8).commit()
    }

    init {
        addView(uiAttach, LPR.createWrap().marginLeft(RealSizes.intSize14).centerV().get())
        addView(textTitle, LPR.create().marginRight(RealSizes.intSize35).marginLeft(RealSizes.intSize16).rightOf(uiAttach.id).get())
        addView(imageArrow)
        setBackgroundDrawable(DrawableLine(0, 0))
    }

    override fun onMeasure(_widthMeasureSpec: Int, _heightMeasureSpec: Int) {
        // Width follows the parent's spec, while height is forced to intSize44 whatever the parent
        // asks.
        super.onMeasure(_widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.intSize44, MeasureSpec.EXACTLY))
    }

    internal lateinit var file: DataPosts.DataPostFile
    internal lateinit var parent: DataPost

    fun setData(p: DataPost, f: DataPosts.DataPostFile) {
        parent = p
        file = f

        uiAttach.setData(f)
        textTitle.text = f.title
        setOnClickListener(f.getOnClickListener(context, parent, true))
    }

    fun setupGallery(count: Int) {
        uiAttach.setupGallery()
        // Produces the count, a space and the lowercased image label, for example 3 followed by
        // that label.
        textTitle.text = "$count ${getStr("post_attach_image").toLowerCase()}"
    }
}
