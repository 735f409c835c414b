/*
 * Shows a post's attachments in a horizontal scroll row. Each non-image file gets its own view,
 * while all image files share one gallery view. setData first moves the old children into the
 * activity's view cache and then builds the new row. The horizontal scroll offset is saved per
 * post id in a map shared by all instances. It is restored on each global layout while the view is
 * attached.
 */
package com.session.posts.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.posts.DataPostFileSlideType
import com.session.posts.getOnClickListener
import com.session.posts.getSlideType
import com.garraria.AbstractActivity
import com.garraria.RealSizes
import com.garraria.shorts.LPL

class PostFilesView(context: Context) : HorizontalScrollView(context) {
    /**
     * Key into lastScrollStates; posts without an id all share key 0.
     */
    private var scrollId = 0
    private val linear = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
    }.also {
        addView(it)
    }
    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        // Unknown ids restore to offset 0.
        val pos = lastScrollStates[scrollId] ?: 0
        scrollTo(pos, 0)
    }

    /**
     * Removes all children and hands them to the activity's view cache, keyed by view class, for reuse.
     */
    @Suppress("UNCHECKED_CAST")
    private fun ViewGroup.clear() {
        // Outside an AbstractActivity, children are removed without being cached.
        val activity = this@PostFilesView.context as? AbstractActivity
        var i = 0
        while (i < childCount) {
            val child = getChildAt(i)
            if (child != null) {
                removeViewAt(i)
                // removeViewAt shifts the next child into slot i, and the decrement plus the later
                // increment keep i pointing at it.
                i--
                val cls = child.javaClass
                var set: HashSet<View>? = null
                if (activity != null) {
                    set = activity.mapViewCache[cls] as? HashSet<View>
                    if (set == null) {
                        set = HashSet()
                        activity.mapViewCache[cls] = set
                    }
                }
                set?.add(child)
            }
            i++
        }
        removeAllViews()
    }

    fun clean() {
        linear.clear()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only while attached and removed on detach.
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Every scroll change overwrites the saved offset for the current post.
        lastScrollStates[scrollId] = l
    }

    fun setData(post: DataPost, data: List<DataPosts.DataPostFile>) {
        scrollId = post.id ?: 0
        linear.clear()
        // Left margin is intSize14 for the first view and intSize8 for later ones; it is
        // reassigned after each file.
        var first = RealSizes.intSize14
        // Number of views that will be added: non-image files plus one shared gallery; for
        // example, [image, video, image] gives 2.
        val size = data.count { it.getSlideType() != DataPostFileSlideType.Image } +
            if (data.any { it.getSlideType() == DataPostFileSlideType.Image }) 1 else 0
        var galleryView: PostAttachTypeView? = null
        var imagesCount = 0
        // counts added views, not files: consecutive images share one gallery view
        var index = 0
        data.forEach { file ->
            if (file.getSlideType() == DataPostFileSlideType.Image) {
                // Only the first image creates and adds the gallery view; later images are only
                // counted.
                if (galleryView == null) {
                    galleryView = PostAttachTypeView.Create(context).also {
                        it.setData(file)
                        it.setOnClickListener(file.getOnClickListener(it.context, post, true))
                        linear.addView(
                            it,
                            LPL.createWrap().marginLeft(first)
                                .marginRight(if (size - 1 == index++) RealSizes.intSize14 else 0).get()
                        )
                    }
                }
                imagesCount++
            } else {
                PostAttachTypeView.Create(context).also {
                    it.setData(file)
                    it.setOnClickListener(file.getOnClickListener(it.context, post, true))
                    linear.addView(
                        it,
                        LPL.createWrap().marginLeft(first)
                            .marginRight(if (size - 1 == index++) RealSizes.intSize14 else 0).get()
                    )
                }
            }
            // Runs on every pass once a second image has been counted, so setupGallery can be
            // called several times.
            if (imagesCount > 1) galleryView?.setupGallery()
            first = RealSizes.intSize8
        }
    }

    companion object {
        /**
         * Shared by all instances and keyed by post id; entries are never removed here.
         */
        private val lastScrollStates = hashMapOf<Int, Int>()
    }

}
