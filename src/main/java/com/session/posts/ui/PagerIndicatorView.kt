/*
 * Draws a row of page dots for a UIViewPager, with a highlighted dot that slides and changes
 * colour as the pager scrolls. A page-change listener stores the current page and scroll fraction
 * and recomputes the dot count, then triggers a redraw. When the row is wider than maxWidth, draw
 * scrolls it to keep the current position centred and shrinks dots near the edges. An optional
 * add-button label is drawn after the last visible dot. Its hit area is stored in rectAddButton,
 * and the latest touch coordinates are kept in lastX and lastY.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.session.core.data.DataPosts
import com.session.core.extensions.mixColors
import com.session.core.extensions.setWH
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.ui.UIViewPager
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class PagerIndicatorView(internal val viewPager: UIViewPager) : View(viewPager.context) {
    companion object {
        /**
         * Exposed as a static field so Java code can read it without going through Companion.
         */
        @JvmField
        val heightPoints = RealSizes.intSize20
    }

    private var itemCount = 0
    /**
     * Added to the adapter count when itemCount is recomputed, and the sum is clamped at zero; for
     * example, count 5 with offset -7 gives 0 dots.
     */
    var itemsCountOffset = 0
    private val offset = RealSizes.floatSize12
    /**
     * Width of the visible strip, nine dot spacings; rows longer than this are clipped and
     * scrolled.
     */
    private val maxWidth = offset * 9f
    private val boardDelta = offset
    private val size = RealSizes.floatSize6
    private val halfsize = size / 2f
    private var position = 0
    private var positionOffset = 0f
    private var currentHSV = FloatArray(3)
    /**
     * Called for each visible dot with the canvas, the dot rect and the dot index; returning true
     * suppresses the default rounded dot.
     */
    var customPointDrawer: ((Canvas, RectF, Int) -> Boolean)? = null
    var gallery: List<Any>? = null
        set(value) {
            field = value
            invalidate()
        }

    private var slAddButton: StaticLayoutWrapper? = null

    init {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                this@PagerIndicatorView.position = position
                this@PagerIndicatorView.positionOffset = positionOffset
                // itemCount is refreshed only here, so draw uses the count from the last scroll
                // callback; before any scroll it is 0 and no plain dots are drawn.
                itemCount = ((viewPager.adapter?.count ?: 0) + itemsCountOffset).coerceAtLeast(0)
                invalidate()
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

        })
    }

    internal val rectAddButton = Rect()
    private val adapterItemCount: Int
        get() {
            val adapterToUse = viewPager.adapter
            // Adapter count minus two, or 0 without an adapter; draw compares the current page
            // against this to style the highlight and the add button.
            return if (viewPager.adapter == null) 0 else (adapterToUse?.count ?: 0) - 2
        }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val itemCount = adapterItemCount
        Paints.RectF.set(0f, 0f, size, size)
        // Centres the strip; with a measured width of 300 and an offset of 12, maxWidth is 108, so
        // leftBound is 96 and rightBound is 204.
        val leftBound: Float =
            ((getMeasuredWidth() / 1f - maxWidth) / 2f)
        val rightBound = leftBound + maxWidth
        canvas.save()
        // One dot width plus a gap per further item; with 10 items, size 6 and offset 12 this
        // gives 114, which exceeds 108, so the row is clipped.
        val boardWidth = size + (this.itemCount - 1).toFloat() * offset
        val isClipped = maxWidth < boardWidth
        var position = 0f
        if (maxWidth < boardWidth) {
            // Distance of the current fractional position from the row start; at page 3 with
            // fraction 0.5 this is 3.5 offsets, and the row is shifted so that point sits at
            // mid-width.
            val move =
                (this.position.toFloat() * offset + offset * positionOffset)
            position = getMeasuredWidth() / 2 - move
        }
        else {
            position = (getMeasuredWidth() - boardWidth) / 2
        }
        // Also centres the row vertically; everything after this is in row coordinates until the
        // matching restore.
        canvas.translate(position, (getMeasuredHeight() - size) / 2)
        canvas.save()

        var color = -7182620
        try {
            // Colour falls back to a fixed value when the gallery is missing or the item is not a
            // DataPostFile.
            val fromColorIndex = (gallery?.getOrNull(
                this@PagerIndicatorView.position
            ) as? DataPosts.DataPostFile)?.let { it.vibrantColorInt ?: it.getPlaceholderColorInt() } ?: -10404866

            val nextColorIndex = (gallery?.getOrNull(
                this@PagerIndicatorView.position + 1
            ) as? DataPosts.DataPostFile)?.let { it.vibrantColorInt ?: it.getPlaceholderColorInt() } ?: -10404866

            // Per-channel linear blend from the current item's colour to the next one's, weighted
            // by positionOffset.
            color = Color.argb(
                255,
                Color.red(fromColorIndex) + ((Color.red(nextColorIndex) - Color.red(fromColorIndex)) * positionOffset).toInt(),
                Color.green(fromColorIndex) + ((Color.green(nextColorIndex) - Color.green(fromColorIndex)) * positionOffset).toInt(),
                Color.blue(fromColorIndex) + ((Color.blue(nextColorIndex) - Color.blue(fromColorIndex)) * positionOffset).toInt()
            )
            Color.colorToHSV(color, currentHSV)
            // Caps HSV brightness so the highlight never exceeds 0.65 value.
            currentHSV[2] = currentHSV[2].coerceAtMost(0.65f)
            color = Color.HSVToColor(currentHSV)
        } catch (e: Throwable) {
            Logger.send("ErrorCircle", e, null)
        }
        Paints.FillPaint.color = 0xE6E6E6.or(0xff shl 24)
        // start follows each dot's x in view coordinates, matching the canvas translation, so it
        // can be tested against the bounds.
        var start = position
        // x of the last point drawn inside the visible bounds
        var lastVisible = position
        for (i in 0 until this.itemCount) {
            // Dots outside the strip are skipped but still advance start and the canvas.
            if (start in leftBound..rightBound) {
                val leftDelta = abs(start - leftBound)
                val rightDelta = abs(start - rightBound)
                // Within boardDelta of a clipped edge, the dot is inset by halfsize times scale,
                // where scale is 1 - delta/boardDelta; at delta 0 it vanishes, and at half of
                // boardDelta it is half size.
                val deltaRadius =
                    if (isClipped && leftDelta < boardDelta) {
                        val scale = 1f - leftDelta / boardDelta
                        Paints.RectF.set(halfsize * scale, halfsize * scale, size - halfsize * scale, size - halfsize * scale)
                        Paints.RectF.width() / 2f
                    }
                    else if (isClipped && rightDelta < boardDelta) {
                        val scale = 1f - rightDelta / boardDelta
                        Paints.RectF.set(halfsize * scale, halfsize * scale, size - halfsize * scale, size - halfsize * scale)
                        Paints.RectF.width() / 2f
                    }
                    else {
                        Paints.RectF.set(0f, 0f, size, size)
                        halfsize
                    }

                if (customPointDrawer?.invoke(canvas, Paints.RectF, i) != true) {
                    canvas.drawRoundRect(Paints.RectF, deltaRadius, deltaRadius, Paints.FillPaint)
                }
                lastVisible = start
            }
            start += offset
            canvas.translate(offset, 0f)
        }
        // Undoes the per-dot translations, returning to the row origin.
        canvas.restore()

        Paints.FillPaint.color = color
        canvas.save()
        // Moves the highlight continuously with the scroll fraction, so it glides between dots.
        canvas.translate(offset * (this.position.toFloat() + positionOffset), 0f)
        // On the page matching adapterItemCount with an add button present, the highlight grows by
        // up to intSize8 as positionOffset rises.
        if (this.position == itemCount && slAddButton != null) {
            val adjustSizes = RealSizes.intSize8
            val increaseSize = positionOffset * adjustSizes
            Paints.RectF.setWH(0f, -increaseSize / 2f, size + increaseSize, size + increaseSize)
            canvas.drawRoundRect(Paints.RectF, Paints.RectF.width() / 2f, Paints.RectF.width() / 2f, Paints.FillPaint)
        }
        else {
            Paints.RectF.set(0f, 0f, size, size)
            canvas.drawRoundRect(Paints.RectF, halfsize, halfsize, Paints.FillPaint)
        }
        canvas.restore()

        // Undoes the row translation, so the add button below is drawn in view coordinates.
        canvas.restore()

        //add button
        slAddButton?.also {
            // Placed one spacing after the last dot that passed the bounds test.
            val sx = lastVisible + offset
            val svp = RealSizes.floatSize5
            val svm = RealSizes.floatSize2
            val sh = (it.height + svm * 2f)
            val sww = (it.width + svp * 2f)
            val r = RealSizes.floatSize8
            canvas.save()
            canvas.translate(sx, (getMeasuredHeight() - sh) / 2f)
            Paints.RectF.setWH(0, 0, sww, sh)
            // On the page matching adapterItemCount, the colour is blended by the scroll fraction;
            // one page beyond, it is fully the second colour; otherwise, the first.
            Paints.FillPaint.color =
                if (this@PagerIndicatorView.position == itemCount) mixColors(-6710887, -10404866, positionOffset)
                else if (this@PagerIndicatorView.position == itemCount + 1) -10404866
                else -6710887
            canvas.drawRoundRect(Paints.RectF, r, r, Paints.FillPaint)
            it.draw(canvas, svp, svm)

            // Records the button's x range over the full view height.
            rectAddButton.setWH(sx, 0, sww, getMeasuredHeight())
            canvas.restore()
        }
    }

    /**
     * Coordinates of the latest touch, recorded before the default View handling runs.
     */
    internal var lastX = 0
    internal var lastY = 0
    override fun onTouchEvent(event: MotionEvent): Boolean {
        lastX = event.x.toInt()
        lastY = event.y.toInt()
        return super.onTouchEvent(event)
    }
}
