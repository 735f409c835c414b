/*
 * Shows a post attachment's type as a bitmap with a text label, sized so the bitmap keeps its
 * aspect ratio at a fixed height. setData supplies the bitmap, title and color. setupGallery then
 * replaces the label with the gallery text, using the color of the file that setData stored, so
 * setData must run first. Measuring also reads the stored bitmap, so it needs setData too.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataPosts
import com.session.core.extensions.getStr
import com.session.core.utils.PaintsSessia
import com.session.posts.getTypeBitmap
import com.session.posts.getTypeColor
import com.session.posts.getTypeTitle
import com.garraria.AbstractActivity
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout

internal class PostAttachTypeView(context: Context) : RelativeLayout(context) {
    companion object {
        // Reuses a view from the activity's view cache when one is available
        fun Create(context: Context): PostAttachTypeView {
            val cached = try {
                val activity = context as? AbstractActivity
                val set = if (activity == null) null else {
                    activity.mapViewCache.get(PostAttachTypeView::class.java) as? HashSet<Any>
                        ?: HashSet<Any>().also { activity.mapViewCache.put(PostAttachTypeView::class.java, it) }
                }
                set?.elementAtOrNull(0)?.also { set.remove(it) }
            } catch (e: Throwable) {
                null
            }
            return (cached as PostAttachTypeView?) ?: PostAttachTypeView(context)
        }
    }

    private val textType: TextView = TextView(context).also {
        it.gravity = Gravity.CENTER
    }
    private val image: ImageLayout

    private lateinit var bitmap: Bitmap
    private lateinit var file: DataPosts.DataPostFile

    init {
        image = ImageLayout(context)

        addView(image, LPR.create().get())
        addView(textType, LPR.create().marginLeft(RealSizes.intSize20).get())
    }

    override fun onMeasure(_widthMeasureSpec: Int, _heightMeasureSpec: Int) {
        val h = RealSizes.intSize35
        // Width is the height times the bitmap's width over its height, multiplying first so
        // integer division loses less; a 64×32 bitmap gives twice intSize35.
        val w = h * bitmap.width
        super.onMeasure(MeasureSpec.makeMeasureSpec(w / bitmap.height, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
    }

    fun setData(d: DataPosts.DataPostFile) {
        file = d
        image.Set(d.getTypeBitmap().also { bitmap = it }, false)

        // Font size drops by one for every two characters beyond six and never goes below 5:
        // length 6 gives 9, 10 gives 7 and 20 gives 5, while 3 gives 10 because the negative
        // quotient rounds toward zero.
        d.getTypeTitle().also { text -> PaintsSessia.SetText(textType, Math.max(9 - (text.length - 6) / 2, 5), d.getTypeColor()); textType.text = text }
    }

    fun setupGallery() {
        val str = getStr("post_attach_gallery").toUpperCase()
        PaintsSessia.SetText(textType, Math.max(9 - (str.length - 6) / 2, 5), file.getTypeColor())
        textType.text = str
    }
}
