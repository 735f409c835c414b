/*
 * Shows one payout destination as a rounded frame inside a white item, with an optional icon at
 * the left, the name in the middle and a grey arrow at the right. The inner RelativeLayout paints
 * both bitmaps itself in onDraw, taking them from two BitmapPaintGetter instances. The text view's
 * side margins reserve the space those bitmaps use. setData fills the name, loads or clears the
 * icon, then invalidates the frame so the bitmaps are repainted.
 */
package com.session.payout.ui.method

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.createGridRoundDrawable
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setWH
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemDestination(context: Context): BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private val imageSize = RealSizes.d24
    private val imagePadding = RealSizes.d10

    private val arrowSize = RealSizes.d18
    private val arrowPadding = imagePadding

    private val frameContainer: RelativeLayout = object: RelativeLayout(context) {
        init {
            // A ViewGroup normally skips its own drawing; enabling it lets the overridden onDraw
            // below paint the bitmaps.
            setWillNotDraw(false)
            background = AppConst.createGridRoundDrawable()
            setClipToOutlineSafe(true)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // getterIcon is declared after this object but is only read at draw time, once
            // construction is done; a null bitmap just skips the icon.
            getterIcon.bitmap?.let {
                val toLeft = imagePadding
                // Centers vertically: for example, a height of 56 and an icon of 24 give a top of
                // 16.
                val toTop = (measuredHeight - imageSize) / 2
                // Paints.Rect is reused for both images here, so it is reset right before each
                // DrawImage call.
                Paints.Rect.setWH(toLeft, toTop, imageSize, imageSize)
                ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
            }
            getterArrow.bitmap?.let {
                // Right-aligned: for example, a width of 300, padding of 10 and size of 18 give a
                // left edge of 272.
                val toLeft = measuredWidth - arrowPadding - arrowSize
                val toTop = (measuredHeight - arrowSize) / 2
                Paints.Rect.setWH(toLeft, toTop, arrowSize, arrowSize)
                ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
            }
        }
    }
    private val getterIcon = BitmapPaintGetter(frameContainer)
    /**
     * The arrow resource, size and grey tint are set once here and never change with data.
     */
    private val getterArrow = BitmapPaintGetter(frameContainer)
            .setResource("ic_arrow_right_svg", arrowSize, Color.rgb(153, 153, 153))
    private val textName = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.BLACK)
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(frameContainer, LPR.createMW().margins(RealSizes.d16,
                RealSizes.d3,
                RealSizes.d16,
                RealSizes.d3)
                .get())
        // The left margin is imageSize plus twice the padding, and the right margin is arrowSize
        // plus twice the padding, so the text never overlaps either bitmap.
        frameContainer.addView(textName, LPR.createMW().margins(imageSize + arrowPadding + arrowPadding,
                RealSizes.d16,
                arrowSize + arrowPadding + arrowPadding,
                RealSizes.d16)
                .get())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        textName.text = data.string("name")
        // A missing "icon" resets the getter, so a row bound to new data does not keep an earlier
        // icon.
        data.string("icon")?.let {
            getterIcon.setUrl(it)
        } ?: getterIcon.reset()
        // The frame is invalidated because the bitmaps are painted in its onDraw rather than by
        // child views.
        frameContainer.invalidate()
    }
}
