/*
 * Shows a post file as a square image a quarter of the display wide, placed left, right or
 * centred, with a bold title and an optional grey subtitle. The text is drawn beside the image for
 * left and right, or under it for centre. setData stores the alignment, builds the text layout and
 * extra height, and then calls requestLayout. onMeasure then places imageRect for that alignment,
 * and onDraw moves the text to match.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import androidx.annotation.Keep
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.setWH
import com.session.core.interfaces.ItemAttachLocation
import com.session.posts.data.DataItemTagImageAligned
import com.session.posts.data.ImageAlign
import com.session.posts.getOnClickListener
import com.session.posts.getSlideType
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.updater.ListVisualizer

@Keep
class UIItemPostAttachImageAligned(context: Context) : BaseUIItemPostAttach(context), ListVisualizer.DataBinder<DataItemTagImageAligned>,
    ListVisualizer.ItemView<DataItemTagImageAligned> {
    private var isItem = false

    init {
        setBackgroundColor(Color.WHITE)
        isFitImage = true
        isXfermode = false
        click(this) {
            data.getOnClickListener(context, post, true).onClick(view)
        }
    }

    private var slDescription: StaticLayout? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        slDescription?.let { description ->
            canvas.save()
            // The text starts 16 past the image's right edge and is centred on it vertically, e.g.
            // an image 270 tall and text 70 tall put the text 100 below the image top.
            if (align == ImageAlign.Left) {
                canvas.translate(RealSizes.f16 + imageRect.right, imageRect.top + (imageRect.height() - description.height) / 2f)
            }
            else if (align == ImageAlign.Right) {
                // Right-aligned images leave the text at the left margin; its layout width already
                // excludes the image column.
                canvas.translate(RealSizes.f16, imageRect.top + (imageRect.height() - description.height) / 2f)
            }
            else {
                // Centred images keep the text below them, 10 under the image's bottom edge.
                canvas.translate(RealSizes.f16, imageRect.bottom + RealSizes.f10)
            }

            description.draw(canvas)

            canvas.restore()
        }
    }

    /**
     * Fixed when the view is built, e.g. a 1080-wide display gives 270.
     */
    private val imgSize = displayWidth / 4
    /**
     * Runs after the base measure so the base class's image rect is replaced, and align must have
     * been set by setData before the first measure, as lateinit throws otherwise.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        when (align) {
            // All cases place the image 10 from the top; centred on 1080 with size 270 gives x =
            // 405, and the else branch covers Right.
            ImageAlign.Center -> imageRect.setWH((displayWidth - imgSize) / 2, RealSizes.d10, imgSize, imgSize)
            ImageAlign.Left -> imageRect.setWH(RealSizes.d16, RealSizes.d10, imgSize, imgSize)
            else -> imageRect.setWH(displayWidth - RealSizes.d16 - imgSize, RealSizes.d10, imgSize, imgSize)
        }
    }

    private var imageUrl: String? = null
    override fun setFile(post: DataPost, data: DataPosts.DataPostFile) {
        isFitImage = data.fitPreview != false
        val slideType = data.getSlideType()
        imageUrl = data.preview_src ?: if (slideType == com.session.posts.DataPostFileSlideType.Image || slideType == com.session.posts.DataPostFileSlideType.ChequeImage) {
            data.src
        } else {
            null
        }
        imageUrl?.let { src ->
            getter.setUrl(src.createImageUrl(ImageQualitySettings.ONE_TILE_NCA_PRESET))
        } ?: getter.reset()
    }

    private lateinit var align: ImageAlign

    override fun changeData(data: DataItemTagImageAligned) {
        setData(0, data)
    }

    override fun setData(index: Int, data: DataItemTagImageAligned) {
        aspect = 0.0
        val file = data.file
        val post = data.post
        align = data.align
        // Without both post and file only the alignment changes, and the caption and plusHeight
        // keep their previous values.
        if (post != null && file != null) {
            this.isItem = true
            setFile(post, file, ItemAttachLocation.PostSingle, 0.0)
            slDescription = data.text?.trim()?.takeIf { it.isNotBlank() }?.let {
                // First line is the title, the optional second line a grey subtitle
                val parts = it.split("\n", "<br/>", limit = 2)
                val styler = CharsStyler.create()
                    .append(parts[0], 17, "OpenSans-SemiBold.ttf", 0xff000000.toInt())
                parts.getOrNull(1)?.let { subtitle ->
                    styler.append("\n")
                    styler.append(subtitle, 15, 0xff999999.toInt())
                }
                val descShow = styler.get()
                val width = ScreenUtils.getW() - RealSizes.d32
                // Side layouts lose the image width plus a 16 gap, e.g. 1080 - 32 - (270 + 16) =
                // 762; Right aligns the text to the opposite edge so it ends next to the image.
                Paints.GetSL(descShow, (width - (if (data.align != ImageAlign.Center) imgSize + RealSizes.d16 else 0)).toInt(), if (data.align == ImageAlign.Center) Layout.Alignment.ALIGN_CENTER else if (data.align == ImageAlign.Right) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL, "OpenSans-SemiBold.ttf", 17, 0xff000000.toInt())
            }
            val top = RealSizes.d10
            // Only the centred layout adds the text height, because side text sits within the
            // image's height.
            val descHeight = if (data.align == ImageAlign.Center) slDescription?.height?.let { it + top } ?: 0 else 0
            plusHeight = imgSize + top + descHeight
        }
        // Requests layout even when nothing was bound, so onMeasure moves imageRect for the new
        // alignment.
        requestLayout()
    }

    override fun actualizeData(data: DataItemTagImageAligned) {
    }


}
