/*
 * Shows a post file as an image with an optional centred play or document icon and one of two text
 * blocks: a black caption on a light strip under the image, or a white caption on a dark bar over
 * the image's bottom edge. setFile picks the image URL, placeholder colour and icon from the file,
 * and clears any overlay caption. addDescription builds the overlay caption, and it is only drawn
 * while isItem is false. setData (list binding) sets isItem, builds the under-image caption and
 * adds its height to plusHeight. onDraw paints super first, then the strip, the icon and the
 * overlay on top.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.data.DataPosts
import com.session.core.data.DataPost
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.toContent
import com.session.posts.DataPostFileSlideType
import com.session.posts.PostDrawables
import com.session.posts.data.DataItemTagImage
import com.session.posts.getFitAspect
import com.session.posts.getOnClickListener
import com.session.posts.getSlideType
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ResourceBitmaps
import com.garraria.image.createImageUrl
import com.garraria.updater.ListVisualizer

class UIItemPostAttachImage(context: Context) : BaseUIItemPostAttach(context), ListVisualizer.DataBinder<DataItemTagImage>,
    ListVisualizer.ItemView<DataItemTagImage> {
    /**
     * Set to true by setData and never set back here, so once the view is bound as a list item the
     * overlay caption is no longer drawn.
     */
    private var isItem = false

    init {
        setBackgroundColor(Color.WHITE)
        // Only a starting value; each setFile call replaces it from the file's fitPreview.
        isFitImage = false
        click(this) {
            // Outside the single-slide feed case the file's own click listener decides what opens;
            // otherwise the full post screen opens for the same post.
            if (!isFeedSingleSlide) {
                data.getOnClickListener(context, post, true).onClick(view)
            }
            else {
                toContent(UIScreenPost(context, post.id.toInt(), null, post))
            }
        }
    }

    /**
     * Black caption drawn on a light strip below the image, built only in setData.
     */
    private var slDescription: StaticLayout? = null
    /**
     * White caption drawn over the image, built only in addDescription and cleared by every
     * setFile, so it must be added after the file is set.
     */
    private var slDescriptionOverlay: StaticLayoutWrapper? = null

    override fun addDescription(description: CharSequence) {
        // A link alone is enough, so an empty caption still gets a bar to carry the link arrow.
        if (description.isNotEmpty() || data.link != null) {
            slDescriptionOverlay = Paints.GetSL(description, displayWidth - RealSizes.d32, "OpenSans-Regular.ttf", 16, Color.WHITE).wrap()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The strip runs from the image's bottom edge to the view's bottom, and the text is drawn
        // 16 in and 10 below the image.
        slDescription?.let { description ->
            Paints.Rect.set(
                0,
                imageRect.bottom,
                measuredWidth,
                measuredHeight
            )
            Paints.FillPaint.color = 0xfff5faff.toInt()
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
            canvas.save()
            canvas.translate(RealSizes.f16, imageRect.bottom + RealSizes.f10)

            description.draw(canvas)

            canvas.restore()

            if (data.link != null) {
                // The arrow fills a 20-wide column at the right edge of the strip.
                Paints.Rect.set(measuredWidth - RealSizes.d20, imageRect.bottom, measuredWidth - RealSizes.d0, measuredHeight)
                ImageDrawer2.DrawImage(
                    canvas,
                    ResourceBitmaps.get(PostDrawables.ic_spinner_arrow_gray),
                    Paints.Rect,
                    false
                )
            }
        }

        getterPlay.bitmap?.let {
            val ws = RealSizes.d60
            // Centres a 60x60 icon on the image, e.g. an image centred at (540, 300) gives a box
            // from (510, 270) to (570, 330).
            Paints.Rect.setWH(imageRect.centerX() - ws / 2, imageRect.centerY() - ws / 2, ws, ws)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
        }

        slDescriptionOverlay?.let { description ->
            val margin = RealSizes.d20
            // The bar is the text height plus a 20 margin, e.g. text 44 tall gives a 64-tall bar
            // ending at the view's bottom, with the text centred inside it.
            val descHeight = description.height + margin
            if (!isItem) {
                Paints.Rect.set(
                    0,
                    measuredHeight - descHeight,
                    measuredWidth,
                    measuredHeight
                )
                Paints.FillPaint.color = 0x44000000
                canvas.drawRect(Paints.Rect, Paints.FillPaint)
                description.drawCenterY(canvas, RealSizes.d16, descHeight, measuredHeight - descHeight)
                if (data.link != null) {
                    Paints.Rect.set(measuredWidth - margin, measuredHeight - descHeight, measuredWidth - RealSizes.d0, measuredHeight)
                    ImageDrawer2.DrawImage(
                        canvas,
                        ResourceBitmaps.get(PostDrawables.ic_spinner_arrow),
                        Paints.Rect,
                        false
                    )
                }
            }
        }
    }

    private var imageUrl: String? = null
    private val getterPlay = BitmapPaintGetter(this)
    override fun setFile(post: DataPost, data: DataPosts.DataPostFile) {
        // A null fitPreview counts as true, so only an explicit false turns fitting off.
        isFitImage = data.fitPreview != false
        // A missing or unparsable colour string falls back to the same light colour used behind
        // the text strip.
        imageBackgroundColor = data.placeholder_color?.let { try {
            Color.parseColor(it)
        } catch (t: Throwable) {
            null
        }} ?: 0xfff5faff.toInt()
        setPreviewBase64(data.previewBase64)

        val slideType = data.getSlideType()
        // A preview URL always wins, the full source is used only for image and cheque-image
        // slides, and any other type with no preview leaves the URL null so the image getter is
        // reset.
        imageUrl = data.preview_src ?: if (slideType == com.session.posts.DataPostFileSlideType.Image || slideType == com.session.posts.DataPostFileSlideType.ChequeImage) {
            data.src
        } else {
            null
        }
        imageUrl?.let { src ->
            getter.setUrl(src.createImageUrl(ImageQualitySettings.ONE_TILE_NCA_PRESET))
        } ?: getter.reset()

        // Drops the caption left over from a previous file.
        slDescriptionOverlay = null

        when (slideType) {
            // Audio and video share one play icon, documents get a document icon, and every other
            // type clears the icon.
            DataPostFileSlideType.Audio, DataPostFileSlideType.Video -> getterPlay.setResource("slide_audio_play_png", RealSizes.d50, Color.WHITE)
            DataPostFileSlideType.Document -> {
                getterPlay.setResource("ic_document_svg", RealSizes.d50, Color.WHITE)
            }
            else -> getterPlay.reset()
        }
    }

    override fun changeData(data: DataItemTagImage) {
        setData(0, data)
    }

    override fun setData(index: Int, data: DataItemTagImage) {
        // Missing file or post returns before anything changes, so the view keeps its previous
        // content.
        val file = data.file ?: return
        val post = data.post ?: return
        this.isItem = true
        setFile(post, file, ItemAttachLocation.PostSingle, file.getFitAspect())
        // Trimmed blank text gives no caption, and the layout width is the screen width minus 32.
        slDescription = data.text?.trim()?.takeIf { it.isNotBlank() }?.let { Paints.GetSL(it, (ScreenUtils.getW() - RealSizes.d32).toInt(), "OpenSans-Regular.ttf", 16, 0xff000000.toInt()) }
        val top = if (data.withTopPadding) {
            RealSizes.d10
        } else {
            0
        }
        // For example, text 50 tall with the top padding 10 gives descHeight 70 and plusHeight 80.
        val descHeight = slDescription?.height?.let { it + RealSizes.d20 } ?: 0
        plusHeight = if (this.isItem) top + descHeight else 0
        imagePlusTop = top
    }

    override fun actualizeData(data: DataItemTagImage) {
    }


}
