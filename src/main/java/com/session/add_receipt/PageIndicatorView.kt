/*
 * Draws a pager page indicator: a row of grey dots, plus one coloured dot that slides between them
 * as the pager scrolls. The pager's scroll callback stores the page position, the fractional
 * offset and the dot count, then invalidates the view; draw reads that shared state. When the row
 * is wider than nine spacings, it scrolls to keep the current page centred and shrinks dots near
 * the window edges. The moving dot's colour is blended from the gallery items at the current and
 * next positions.
 */
package com.session.add_receipt

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.session.core.data.DataPosts
import com.session.core.ui.UIViewPager
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import kotlin.math.abs

class PageIndicatorView(private val viewPager: UIViewPager) : View(viewPager.context) {
    companion object {
        @JvmField
        val heightPoints = RealSizes.d18
    }

    private val offset = RealSizes.f12
    /**
     * This is the visible window width; a row wider than this puts draw into scrolling mode.
     */
    private val maxWidth = 9 * offset
    private val boardDelta = offset
    private val size = RealSizes.f6
    private val halfsize = size / 2.0f

    private var itemCount = 0

    /**
     * This value is added to the adapter count when counting dots, and the sum is clamped to 0, so
     * a negative value hides trailing pages.
     */
    var itemsCountOffset = 0

    private var position = 0
    private var positionOffset = 0f

    private var lastY = 0
    private var lastX = 0


    init {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                this@PageIndicatorView.position = position
                this@PageIndicatorView.positionOffset = positionOffset

                // itemCount is only refreshed here, so draw paints no grey dots until the pager
                // reports a scroll.
                itemCount = (viewPager.adapter?.count ?: 0) + itemsCountOffset
                if (itemCount < 0)
                    itemCount = 0

                invalidate()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    private var currentHSV: FloatArray = FloatArray(3)

    var gallery: List<Any>? = null
        set(value) {
            // Invalidating makes the active dot's colour follow the new gallery at once.
            field = value
            invalidate()
        }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val pagerCount = viewPager.adapter?.count ?: 0
        val rect = Paints.RectF
        rect.set(0f, 0f, size, size)

        var startX = ( (measuredWidth.toFloat() - maxWidth) / 2f)
        var endX = (startX + maxWidth)
        canvas.save()
        var dotX: Float = startX
        // For example, with offset 12 and size 6, ten items need 6+108=114 > 108 and scroll, while
        // nine need 102 and are centred statically.
        val scrolling = maxWidth < size + offset * (itemCount - 1)
        if (scrolling)
            // This shifts the row so that the point at position+positionOffset lands on the view's
            // horizontal middle.
            dotX = measuredWidth / 2 - (offset * position + (offset * positionOffset))
        else
            dotX = ((measuredWidth.toFloat() - (size + offset * (itemCount - 1))) / 2f)
        canvas.translate(dotX, (measuredHeight - size) / 2f)
        canvas.save()
        var currentPageColor: Int = -7182620
        try {
            // blend the colors of the current and the next gallery file by the scroll offset
            val currentFile = gallery?.getOrNull(position) as? DataPosts.DataPostFile
            val color = currentFile?.let { it.vibrantColorInt ?: it.placeholderColorInt } ?: -10404866
            val nextFile = gallery?.getOrNull(position + 1) as? DataPosts.DataPostFile
            val nextColor = nextFile?.let { it.vibrantColorInt ?: it.placeholderColorInt } ?: -10404866

            val f = positionOffset
            // Each channel is blended linearly, so red going from 100 to 200 at offset 0.25 gives
            // 125.
            val bitmapColor = Color.argb(255,
                Color.red(color) + ((Color.red(nextColor) - Color.red(color)) * f).toInt(),
                Color.green(color) + ((Color.green(nextColor) - Color.green(color)) * f).toInt(),
                Color.blue(color) + ((Color.blue(nextColor) - Color.blue(color)) * f).toInt())


            currentPageColor = bitmapColor
            Color.colorToHSV(currentPageColor, this@PageIndicatorView.currentHSV)
            // This caps the HSV value (brightness) at 0.65; colours that are already darker pass
            // through unchanged.
            this@PageIndicatorView.currentHSV[2] = minOf(this@PageIndicatorView.currentHSV[2], 0.65f)
            currentPageColor = Color.HSVToColor(this@PageIndicatorView.currentHSV)
        } catch (e: Throwable) {
            // If anything fails, it is logged and the dot keeps the default colour.
            Logger.send("ErrorCircle", e, null)
        }
        Paints.FillPaint.color = 0xFFE6E6E6.toInt()

        for (i in 0 until itemCount) {
            var f = 1.0f

            // Only dots whose left edge falls inside [startX, endX] are drawn, but every dot still
            // advances the translation.
            if (dotX >= startX && dotX <= endX) {
                val f1 = abs(dotX - startX)
                val f2 = abs(dotX - endX)
                // shrink the points near the edges while scrolling
                if (scrolling && f1 < boardDelta) {
                    // The inset grows as the dot nears the edge: at f1 = boardDelta/2 the inset is
                    // halfsize/2, so the dot is half its width, and the corner radius becomes half
                    // the shrunk width.
                    f = (1.0f - f1 / boardDelta) * halfsize
                    Paints.RectF.set(f, f, size - f, size - f)
                    f = Paints.RectF.width() / 2.0f
                } else if (scrolling && f2 < boardDelta) {
                    f = (1.0f - f2 / boardDelta) * halfsize
                    Paints.RectF.set(f, f, size - f, size - f)
                    f = Paints.RectF.width() / 2.0f
                } else {
                        Paints.RectF.set(0f, 0f, size, size)
                        f = halfsize
                }

                // A custom drawer that returns true replaces the default dot; it receives the
                // shared rect and the dot index.
                if (customPointDrawer?.invoke(canvas, Paints.RectF, i) != true)
                    canvas.drawRoundRect(Paints.RectF, f, f, Paints.FillPaint)
            }
            canvas.translate(offset, 0f)
            dotX += offset
        }
        // This undoes the per-dot translations and returns to the first dot's origin, where the
        // active dot is then offset by its fractional position.
        canvas.restore()
        Paints.FillPaint.color = currentPageColor
        canvas.save()
        canvas.translate((offset * (position + positionOffset)), 0f)
        Paints.RectF.set(0f, 0f, size, size)
        canvas.drawRoundRect(Paints.RectF, halfsize, halfsize, Paints.FillPaint)
        canvas.restore()
        canvas.restore()
    }

    /**
     * The touch point is recorded before the default handling runs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        lastX = event.x.toInt()
        lastY = event.y.toInt()
        return super.onTouchEvent(event)
    }

    var customPointDrawer: ((canvas: Canvas, rect: RectF, index: Int) -> Boolean)? = null
}
