/*
 * Draws a vertical swipe-to-confirm control: a circle showing a price rests at the bottom of a
 * fixed-size track, and dragging it up to the top limit or tapping it marks the view as approved.
 * onTouchEvent only updates yOffset, isTouched and isApprover. onDraw reads that state every
 * frame, advances all animations by elapsed time and calls invalidate, so it keeps redrawing.
 * After release the circle springs back, and only once it has settled does an approved view call
 * onApproved, once per approval. setKickData supplies the price drawn inside the circle.
 */
package com.session.gifts.ui.swipe

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.text.Layout
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.view.GestureDetectorCompat

import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.mixColors
import com.session.core.extensions.noZero
import com.session.core.extensions.setWH
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.utils.VibratorHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double_
import com.garraria.updater.string

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sign

class GiftSwipeView(context: Context, private val onApproved: () -> Unit): View(context) {
    companion object {
        private val widthConst = RealSizes.d78
        private val centerXConst = widthConst / 2
        private val heightConst =  RealSizes.d260
        private val paddingLeftRightCircleConst = RealSizes.d8
        private val paddingBottomCircleConst = RealSizes.d20
        private val paddingTopCircleConst = paddingBottomCircleConst
        private val circleDiameterConst = widthConst - paddingLeftRightCircleConst * 2
        private val circleRadiusConst = circleDiameterConst / 2
        /**
         * Circle top in view coordinates when yOffset is 0; for sizes 260, 20 and 62 this is 260 -
         * 20 - 62 = 178.
         */
        private val topCircleDefaultConst = heightConst - paddingTopCircleConst - circleDiameterConst
        private val overSpaceConst = RealSizes.d60
        /**
         * Most negative yOffset, where the circle top reaches the top padding; with the numbers
         * above 20 - 178 = -158, and reaching it counts as a full swipe.
         */
        private val yOffsetTopLimitConst = paddingTopCircleConst - topCircleDefaultConst
        /**
         * Ratio of view width to circle diameter; onDraw uses only half of its excess over 1 for
         * the pulse.
         */
        private val maxCircleScaleConst = widthConst.toFloat() / circleDiameterConst

        /**
         * Shared by every instance through the companion, and used only through getInterpolation.
         */
        private var interpolator = AccelerateDecelerateInterpolator()
        /**
         * Nominal frame length in milliseconds that animationK is measured against.
         */
        private var singleFrame = 17f
    }

    /**
     * Displacement of the circle from rest; negative means dragged upward.
     */
    private var yOffset = 0f
    /**
     * Added to yOffset on each spring-back frame; set to 0 on release so the return starts from
     * rest.
     */
    private var gravity = 0f
    private var yCurrent = 0f
    private var yStart = 0f
    private var yOffsetStart = 0f
    private var slCost: StaticLayoutWrapper? = null

    private val defaultRect = Rect().apply { setWH(paddingLeftRightCircleConst, topCircleDefaultConst, circleDiameterConst, circleDiameterConst) }

    /**
     * Pulse phase in 0..1, fed through the interpolator to size the circle.
     */
    private var scale = 0f
    private var scaleTarget = 1.0f
    /**
     * Number of nominal frames since the last draw; per-frame steps are multiplied by it, and
     * animationK2 holds its reciprocal.
     */
    private var animationK = 1f
    private var animationK2 = 1f
    private var lastDrawTime: Long = 0

    private val strGetText = getStr("gift_get").uppercase()
    /**
     * One layout per letter so the letters can be spread vertically; labels longer than five
     * characters use the smaller size.
     */
    private val chars = List(strGetText.length) {CharItem(strGetText[it], if (strGetText.length > 5) 12 else 16)}

    private val tapDetector = GestureDetectorCompat(context, SingleTapListener())

    private var isTouched = false
    /**
     * Set on approval and blocks further touches; isCallbackCalled makes onApproved fire once per
     * approval.
     */
    private var isApprover = false
    private var isCallbackCalled = false

    private var colorOffset = 0f
    private var colorOffsetTarget = 0f
    private var color1 = 0xFFD55745.toInt()
    private var color2 = 0xFF43A700.toInt()

    private var arrowCount = 5
    private var arrowAlphaDistance = 1.5f
    /**
     * Alpha of each chevron for the current frame, index 0 being the lowest.
     */
    private val arrayOfAlpha = Array(arrowCount) {0f}
    /**
     * yOffset of the previous frame, used to detect crossing the top limit.
     */
    private var lastCheckedYOffset = 0f

    /**
     * Position of the moving highlight, kept in 0 until arrowCount.
     */
    private var counterArrows = 0f
    /**
     * Upward chevron centred horizontally with its apex r above the baseline; placed by canvas
     * translations.
     */
    private val pathArrow = Path().apply {
        val r = RealSizes.f16
        moveTo(centerXConst - r, 0f)
        lineTo(centerXConst.toFloat(), -r)
        lineTo(centerXConst + r, 0f)
    }

    // Dampens the drag once the circle goes past its top or bottom limit
    private fun checkYOffset() {
        if (yOffset < yOffsetTopLimitConst) {
            // Overshoot above the limit adds at most 0.8 of the top padding; for 30 beyond -158
            // with overSpace 60 and padding 20 this gives -158 - 20 * 0.5 = -168.
            yOffset = yOffsetTopLimitConst - paddingTopCircleConst * ((yOffsetTopLimitConst - yOffset)/overSpaceConst).coerceAtMost(0.8f)
        } else if (yOffset > 0) {
            // Downward drag is mapped the same way, so it never exceeds 0.8 of the bottom padding.
            yOffset = paddingBottomCircleConst * (yOffset / overSpaceConst).coerceAtMost(0.8f)
        }
    }
    private fun drawArrows(canvas: Canvas) {
        canvas.save()
        // Clips to the area above the circle's current top, so arrows covered by the raised circle
        // vanish.
        Paints.Rect.set(0, 0, measuredWidth, (topCircleDefaultConst + yOffset).toInt())
        canvas.clipRect(Paints.Rect)

        for (index in arrayOfAlpha.indices) {
            // Alpha falls linearly to 0 at 1.5 from counterArrows, with the last arrows measured
            // against counterArrows - 5 so the highlight wraps; for counterArrows 4.8, index 0
            // uses -0.2, giving 1 - 0.2 / 1.5 ≈ 0.87.
            arrayOfAlpha[index] = 1f - abs((index + arrowCount - arrowAlphaDistance).run { if (this < counterArrows) counterArrows - arrowCount else counterArrows } - index).coerceAtMost(arrowAlphaDistance)/arrowAlphaDistance
        }

        val topCircle = (circleDiameterConst + paddingTopCircleConst).toFloat()
        val bottomCircle = topCircleDefaultConst.toFloat()
        // Splits the gap between the raised and rest circle positions into arrowCount + 1
        // intervals; drawing starts one interval above rest and moves upward.
        val dist = (bottomCircle - topCircle)/(arrowCount + 1)
        canvas.translate(0f, bottomCircle - dist)
        arrayOfAlpha.forEach { alpha ->
            if (alpha > 0) {
                Paints.StrokePaint.apply {
                    color = 0xFFFFFFFF.toInt()
                    this.alpha = (0xFF * interpolator.getInterpolation(alpha)).toInt()
                }
                canvas.drawPath(pathArrow, Paints.StrokePaint)
            }
            canvas.translate(0f, -dist)
        }
        canvas.restore()

        // The highlight moves twice as fast while touched and wraps back into range.
        counterArrows += isTouched.run { if (this) 0.14f else 0.07f } * animationK
        if (counterArrows >= arrowCount) counterArrows -= arrowCount
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        super.dispatchTouchEvent(event)
        // super runs onTouchEvent for each event, but consumption is reported only before approval
        // and inside the circle's current bounds; false on ACTION_DOWN means no further events of
        // that gesture arrive.
        return !isApprover && defaultRect.contains(event.x.toInt(), (event.y - yOffset).toInt())
    }

    private class SingleTapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Fed every event so it can report a single tap on ACTION_UP.
        val isClick = tapDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Hit test against the rest rectangle shifted by yOffset, i.e. where the circle is
                // drawn now.
                if (!isApprover && defaultRect.contains(event.x.toInt(), (event.y - yOffset).toInt())) {
                    isTouched = true
                    yStart = event.y
                    yCurrent = event.y
                    yOffsetStart = yOffset
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            else -> {
                if (isTouched) {
                    yCurrent = event.y
                    // Follows the finger relative to the drag start, keeping any offset the circle
                    // had at that moment.
                    yOffset = yCurrent + yOffsetStart - yStart
                    checkYOffset()
                    if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                        gravity = 0f
                        isTouched = false
                        // A tap approves at once; a release at or above the top limit approves
                        // only on ACTION_UP.
                        if (isClick || (yOffset <= yOffsetTopLimitConst && event.action == MotionEvent.ACTION_UP)) {
                            isApprover = true
                            isCallbackCalled = false
                        }
                    }
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing lastDrawTime makes the first frame after attaching use a step of 1 rather than
        // the time spent detached.
        lastDrawTime = 0
        animationK = 1f
        animationK2 = 1f
    }
    override fun onDraw(canvas: Canvas) {
        val time = getCurrentTime()
        if (lastDrawTime != 0L) {
            // For 34 ms since the last frame this gives animationK 2 and animationK2 0.5; capped
            // at 6 so a stall cannot jump animations far.
            animationK = ((time - lastDrawTime)/singleFrame).coerceAtMost(6f).also { animationK2 = 1f / it}
        }
        lastDrawTime = time

        // The ratio is negative only when the previous and current yOffset lie on opposite sides
        // of the top limit, so each crossing vibrates, in either direction.
        if ((lastCheckedYOffset - yOffsetTopLimitConst) / (yOffset - yOffsetTopLimitConst) < 0) {
            VibratorHelper.vibrate(60)
        }
        lastCheckedYOffset = yOffset

        val mixedColor = mixColors(color1, color2, colorOffset)
        colorOffsetTarget = (isApprover || yOffset <= yOffsetTopLimitConst).run { if (this) 1f else 0f }
        // Eases colorOffset by 15 percent of the remaining distance times animationK2, e.g. 7.5
        // percent on a 34 ms frame.
        colorOffset = (colorOffset + (colorOffsetTarget - colorOffset) * (0.15f * animationK2).coerceAtMost(1f)).coerceIn(0f, 1f)

        Paints.StrokePaint.let {
            it.color = 0xFFFFFFFF.toInt()
            val swPx = RealSizes.f1_5
            val px = swPx/2
            it.strokeWidth = swPx
            Paints.FillPaint.color = mixedColor
            Paints.FillPaint.alpha = 200

            Paints.RectF.run {
                // Spans from the circle's current top to the bottom of the rest circle, so the
                // track stretches as the circle rises and equals the circle at rest.
                setWH(paddingLeftRightCircleConst, topCircleDefaultConst + yOffset, circleDiameterConst, circleDiameterConst - yOffset)
                canvas.drawRoundRect(this, circleRadiusConst.toFloat(), circleRadiusConst.toFloat(), Paints.FillPaint)
                // Inset by half the stroke width so the outline stays inside the filled area.
                inset(px, px)
                canvas.drawRoundRect(this, circleRadiusConst.toFloat(), circleRadiusConst.toFloat(), it)

                if (!isApprover) drawArrows(canvas)

                canvas.save()
                canvas.clipRect(this)

                var heightText = RealSizes.f8
                // Height left below the circle after a fixed margin and all letter heights, shared
                // per letter; clamped to 0 when the track is short.
                val gapLarge = (height() - circleDiameterConst - heightText - chars.sumOf {it.sl.height}).div(chars.size).coerceAtLeast(0f)
                // The first letter sits at least the margin below the circle; the clip hides
                // letters until the track stretches to them.
                val gap = gapLarge.coerceAtLeast(heightText)
                var d = top + circleDiameterConst + gap

                chars.forEach {
                    it.sl.draw(canvas, centerXConst, d)

                    d += gapLarge
                    d += it.sl.height
                }

                canvas.restore()
            }
        }

        canvas.save()

        // Maps the pulse phase to a scale from 1 up to 1 + (maxCircleScaleConst - 1) / 2.
        val circleScale = interpolator.getInterpolation(scale) * 0.5f * (maxCircleScaleConst - 1f) + 1f
        canvas.translate(widthConst / 2f, topCircleDefaultConst + circleRadiusConst + yOffset)
        canvas.scale(circleScale, circleScale)
        Paints.FillPaint.color = mixedColor
        canvas.drawCircle(0f, 0f, circleRadiusConst.toFloat(), Paints.FillPaint)
        Paints.StrokePaint.color = 0xFFFFFFFF.toInt()
        canvas.drawCircle(0f, 0f, circleRadiusConst - Paints.StrokePaint.strokeWidth/2, Paints.StrokePaint)

        slCost?.run {
            val px = RealSizes.d4
            val maxWidth = (circleDiameterConst - 2*px).toFloat()
            // Shrinks the price evenly when it is wider than the circle minus padding on both
            // sides.
            if (maxWidth < this.width) {
                canvas.scale(maxWidth/this.width, maxWidth/this.width)
            }
            draw(canvas, 0, -circleRadiusConst, circleDiameterConst)
        }
        canvas.restore()

        // While touched or approved the pulse heads for and holds full size.
        if (isTouched || isApprover) scaleTarget = 1.0f
        // Steps toward the target; sign is 0 once equal, so scale stays put.
        scale = (scale + (isTouched.run { if (this) 0.15f else 0.03f }) * animationK * sign(scaleTarget - scale)).coerceIn(0f, 1f)
        if (!isTouched && abs(scale - scaleTarget) < 0.001f) {
            // Reversing the reached target while idle makes the circle pulse continuously.
            scaleTarget = if (scaleTarget == 1.0f) 0.0f else 1.0f
        }
        if (!isTouched) {
            if (yOffset != 0f || abs(gravity) > RealSizes.f1) {
                // Spring the circle back to its resting position
                yOffset = yOffset * 0.8f.pow(animationK) + gravity
                // Gravity grows against yOffset's sign each frame, speeding the return; from -100
                // with gravity 0 and animationK 1, yOffset becomes -80 and gravity rises by 0.3 of
                // RealSizes.f1.
                gravity -= sign(yOffset) * RealSizes.f1 * 0.3f * animationK
                // Snapping below one pixel lets yOffset reach exactly 0 so the spring can stop.
                if (abs(yOffset) < 1f) yOffset = 0f
                yOffset = yOffset.coerceAtMost(paddingBottomCircleConst.toFloat())
            } else {
                // Runs only after the circle has settled at rest.
                if (isApprover && !isCallbackCalled) {
                    isCallbackCalled = true
                    onApproved()
                }
            }
        }
        // Always requests another frame, so the view redraws continuously.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixed size regardless of the specs offered by the parent.
        super.onMeasure(getMeasureSpec(widthConst), getMeasureSpec(heightConst))
    }

    class CharItem (char: Char, sizePx: Int) {
        val sl = Paints.GetSL(char.toString(), Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", sizePx, 0xFFFFFFFF.toInt()).wrap()
    }
    fun setKickData(data: DataResultDynamic, position: Int) {
        val text = chars()

        // discount holds the gift's price field and prize its discount field; both default to 0.0
        // when missing.
        val discount = double_(data, "store","gifts", position, "price") ?: 0.0
        val prize = double_(data, "store","gifts", position, "discount") ?: 0.0

        text.appendPriceText(
            discount.noZero() ?: prize,
            if (discount == 0.0 && prize > 0.0) "%" else string(data,"store", "store_currency"),
            24,
            0xFFFFFFFF.toInt(),
            DataPriceStyle(
                currencySize = 16,
                digitsSize = 14
            )
        )
        // Replaces the price layout; the next onDraw draws it.
        slCost = Paints.GetSL(text, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", 18, 0xFFFFFFFF.toInt()).wrap()
    }
}
