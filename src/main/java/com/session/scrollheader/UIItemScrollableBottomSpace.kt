/*
 * Draws the footer cell of a scrolling list. When the data is empty, it shows an image, a message
 * and an optional pill button, all scaled by how much of the cell is visible inside its parent.
 * Height normally comes from calculateHeightForFooterCell. If the data is under 50 ms old, one
 * measure pass uses the display height instead, and a posted layout then restores the computed
 * height. While the view is attached, scroll events redraw it and keyboard changes relayout it. A
 * touch listener records the last touch point, so a click fires the callback only inside the
 * button.
 */
package com.session.scrollheader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.currentTime
import com.session.core.extensions.displayHeight
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.BaseSimpleViewItem

@SuppressLint("ClickableViewAccessibility")
class UIItemScrollableBottomSpace(context: Context) :
    BaseSimpleViewItem<DataItemScrollableBottomSpace>(context), EventsUtils.EventHandler {
    private val getterText = BitmapPaintGetter(this)
    private val getterTextButton = BitmapPaintGetter(this)
    private val getterImage = BitmapPaintGetter(this)
    /**
     * Built lazily in onDraw. setData clears it only when noDataText changes.
     */
    private var emptySl: StaticLayout? = null
    private var buttonTextSl: StaticLayout? = null
    private var currentText: String? = null
    /**
     * Reused for both getLocationInWindow calls in onDraw to avoid allocating.
     */
    private val array = IntArray(2)
    /**
     * Written during drawing and read by the click handler. While empty, it contains no point, so
     * clicks do nothing.
     */
    private val rectButton = RectF()
    /**
     * One-shot flag consumed by the next onMeasure.
     */
    private var nextLayoutDisplayHeight = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Both registrations are undone on detach. They route scroll and keyboard events into
        // handle.
        UISessionRequestRecycle.Bind(this)
        bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UISessionRequestRecycle.Unbind(this)
        unbind(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty) {
            val parent = parent as View

            // Example: parent top 100 and height 800 give bottom 900. View top 700 and height 400
            // give bottom 1100. Visible height is 900 - 700 = 200, so percent = 0.5.
            parent.getLocationInWindow(array)
            val parentTop = array[1]
            val parentBottom = parentTop + parent.measuredHeight

            this.getLocationInWindow(array)
            val viewTop = array[1]
            val viewHeight = calculateHeightForFooterCell(data.offset)
            val viewBottom = viewTop + viewHeight

            val viewTopInParent = parentTop.coerceAtLeast(viewTop)
            val viewBottomInParent = parentBottom.coerceAtMost(viewBottom)

            val visiblePartHeight = viewBottomInParent - viewTopInParent

            val percent = visiblePartHeight.toFloat() / viewHeight.toFloat()

            val viewW = RealSizes.d280

            val text = data.noDataText

            if (emptySl == null) {
                // Font size shrinks with length: under 25 chars uses 22, under 50 uses 20,
                // otherwise 18.
                val sl: StaticLayout =
                    ImageDrawer2.trimChars(
                        text, Layout.Alignment.ALIGN_CENTER, 10,
                        Paints.GetPaint(
                            "OpenSans-Regular.ttf",
                            if (text.length < 25) 22 else if (text.length < 50) 20 else 18,
                            -0x1000000
                        ), (viewW * 0.9f).toInt() + RealSizes.d32
                    )
                emptySl = sl
                getterText.setStaticLayout(sl)
            }

            if (buttonTextSl == null && data.textButton != null) {
                val sl: StaticLayout = ImageDrawer2.trimChars(
                    data.textButton!!, Layout.Alignment.ALIGN_CENTER, 3,
                    Paints.GetPaint("OpenSans-Regular.ttf", 20, -0x1), (viewW * 0.9f).toInt() + RealSizes.d32
                )
                buttonTextSl = sl
                getterTextButton.setStaticLayout(sl)
            }

            // Scale runs from 0.6 when nothing is visible to 1.0 when fully visible. Percent 0.5
            // gives 0.8.
            val scale = 0.6 + percent * 0.4

            // Without a button, the block is pushed further down (d60 versus d20), filling the
            // space the button would take.
            val offTop =
                (percent * (if (buttonTextSl == null) RealSizes.d60 else RealSizes.d20)).toInt()

            val imgHeight = (RealSizes.d220 * scale).toInt()
            // The image's bottom sits at half the visible height plus offTop, so the block follows
            // the visible part as it scrolls.
            val top = visiblePartHeight / 2 - imgHeight + offTop

            val img = getterImage.bitmap
            img?.apply {
                Paints.Rect.set(
                    RealSizes.d30, top, measuredWidth - RealSizes.d30, top + imgHeight
                )
                ImageDrawer2.DrawImage(canvas, this, Paints.Rect, false)
            }

            var textBottom = 0
            getterText.bitmap?.apply {
                // Dividing by lastSlscale undoes the scale the text bitmap was rendered at, and
                // then the visibility scale is applied.
                val tW = (this.width / getterText.lastSlscale * scale).toInt()
                val tH = (this.height / getterText.lastSlscale * scale).toInt()

                val tLeft = (measuredWidth - tW) / 2
                val loff = RealSizes.d20 * scale
                val tTop = top + imgHeight + loff
                // Holds the text height so the button can be placed below the message.
                textBottom = tH

                Paints.Rect.setWH(tLeft, tTop, tW, tH)
                ImageDrawer2.DrawImage(canvas, this, Paints.Rect, false)
            }

            getterTextButton.bitmap?.apply {
                val tW = (this.width / getterTextButton.lastSlscale * scale).toInt()
                val tH = (this.height / getterTextButton.lastSlscale * scale).toInt()

                val tLeft = (measuredWidth - tW) / 2
                val loff = RealSizes.d20 * scale
                val tTop =
                    top + imgHeight + loff + textBottom + RealSizes.d25 * scale

                // The pill adds 20 of horizontal and 8 of vertical padding around the label. Its
                // corner radius is half its height, giving round ends.
                val minW = tW + 2f * RealSizes.f20
                val minH = tH + 2f * RealSizes.f8

                val sLeft = tLeft - RealSizes.f20
                rectButton.setWH(sLeft, tTop - RealSizes.f8, minW, minH)
                canvas.drawRoundRect(rectButton, rectButton.height() / 2, rectButton.height() / 2, Paints.FillPaint.also { it.color = 0xFF4DABFF.toInt() })

                Paints.Rect.setWH(tLeft, tTop, tW, tH)
                ImageDrawer2.DrawImage(canvas, this, Paints.Rect, false)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (nextLayoutDisplayHeight) {
            nextLayoutDisplayHeight = false
            post {
                // Skips the relayout if newer data has re-armed the flag meanwhile, so that data
                // still gets its display-height pass.
                if (!nextLayoutDisplayHeight) {
                    requestLayout()
                }
            }
            super.onMeasure(
                widthMeasureSpec, getMeasureSpec(
                    displayHeight
                )
            )
        } else {
            super.onMeasure(
                widthMeasureSpec, getMeasureSpec(
                    calculateHeightForFooterCell(
                        data.offset
                    )
                )
            )
        }
    }

    override fun actualizeData(data: DataItemScrollableBottomSpace) {
        super.actualizeData(data)
        // Data created less than 50 ms ago is treated as fresh and gets one display-height measure
        // pass.
        nextLayoutDisplayHeight = currentTime - data.createTime < 50L
        requestLayout()
    }

    override fun handle(id: Int, extra: Any?) {
        // Only the empty state depends on scroll position, so other states skip the redraw.
        if (UISessionRequestRecycle.onScrollEvent == id) {
            if (data.isEmpty) {
                invalidate()
            }
        } else if (UIShell.eventKeyboardChange == id) {
            requestLayout()
        }
    }

    init {
        var xClick = 0f
        var yClick = 0f
        // Returning false lets the event continue, so the click listener still fires with the
        // stored coordinates.
        this.setOnTouchListener { _, event ->
            xClick = event.x
            yClick = event.y
            false
        }
        this.click {
            if (rectButton.contains(xClick, yClick)) {
                data.callback?.invoke(context)
            }
        }
    }

    override fun setData(data: DataItemScrollableBottomSpace) {
        // The message layout is rebuilt only when its text changes.
        if (currentText != data.noDataText) {
            currentText = data.noDataText
            emptySl = null
        }
        // The button layout is always rebuilt, since textButton may differ from the previous data.
        buttonTextSl = null
        getterTextButton.reset()

        getterImage.setResource(data.noDataImg)
        nextLayoutDisplayHeight = currentTime - data.createTime < 50L
        requestLayout()
    }
}
