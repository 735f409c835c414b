/*
 * Lays out and draws one row made of an optional image followed by up to two lines of text,
 * centred horizontally. setData stores the image source and the text and drops the cached text
 * layout. preCalculate rebuilds that layout for a given width and measures the row. draw paints
 * both parts from that measurement, so preCalculate has to run between setData and draw.
 * maxContentWidth lets a caller set a larger width to centre on, so several rows can share one
 * left edge.
 */
package com.session.core_ui_item_friend

import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes

class FriendInfoItem(parent: View, internal val height: Int) {

    companion object {
        private val sideMargin = RealSizes.f4
    }

    private val imageGetter = BitmapPaintGetter(parent)
    private var text: String? = null
    private var slText: StaticLayoutWrapper? = null
    private var textColor = Color.BLACK

    /**
     * The image slot is 4:3 of the row height, e.g. height 30 gives an image width of 40.
     */
    private var imageWidth = (height * 4 / 3f).toInt()
    private val space = RealSizes.d3
    private var imagePaddingTop = 0

    internal var contentWidth = 0
        private set
    internal var maxContentWidth = 0

    val isVisible: Boolean get() = !text.isNullOrBlank()

    /**
     * Resource images are inset by d2 at the top and bottom in draw, while URL images reset that
     * inset to 0 and fill the full height.
     */
    fun setData(url: String?, text: String?, isResource: Boolean = false) {
        if (url != null) {
            if (isResource) {
                imagePaddingTop = RealSizes.d2
                imageGetter.setResource(url, height, 0xFF613BFE.toInt())
            } else {
                imagePaddingTop = 0
                imageGetter.setUrl(url)
            }
        } else imageGetter.reset()
        this.text = text
        // Clearing the layout makes the next preCalculate build it again for the new text.
        slText = null
    }

    fun preCalculate(width: Int) {
        val key = imageGetter.key
        // The layout is built once per setData, so later calls with another width keep the old
        // layout and only recompute contentWidth.
        if (text != null && slText == null) {
            val paint = Paints.GetPaint("OpenSans-Regular.ttf", 12, textColor)
            // Text is limited to two lines next to the image
            val layout = ImageDrawer2.trimChars(
                text ?: "",
                2,
                paint,
                (width - sideMargin - sideMargin - imageWidth - space).toInt()
            )
            slText = wrap(layout)
        }

        // With imageWidth 40, space 3 and text 100 wide, contentWidth is 143, or 100 when there is
        // no image key.
        contentWidth = (if (key != null) imageWidth + space else 0) + (slText?.width ?: 0)
    }

    fun draw(canvas: Canvas, top: Float, width: Int) {
        val key = imageGetter.key
        val bitmap = imageGetter.bitmap

        // Centres on the larger of the two widths, e.g. width 300 and contentWidth 143 give left =
        // 157 / 2 = 78.
        var left = (width - contentWidth.coerceAtLeast(maxContentWidth)) / 2

        // The image height loses the resource inset twice, once at the top and once at the bottom.
        val imageSize = (height - imagePaddingTop - imagePaddingTop)

        bitmap?.let {
            val rect = Paints.Rect
            rect.setWH(
                left,
                top + imagePaddingTop,
                imageWidth,
                imageSize
            )
            ImageDrawer2.DrawImage(
                canvas,
                bitmap,
                rect,
                false,
                true,
                imageGetter.getAnimationAlpha(),
                false
            )
        }

        // The text shifts by the image slot whenever a key exists, even if the bitmap has not
        // loaded yet, so the text does not move when the image arrives.
        left += if (key != null) imageWidth + space else 0
        slText?.draw(canvas, left, top.toInt(), height)
    }
}
