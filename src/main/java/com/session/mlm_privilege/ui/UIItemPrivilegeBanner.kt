/*
 * Draws a rounded banner card with a background bitmap, a two-part info text on the left and a
 * points value on the right. setData builds the value layout first and then sizes the info layout
 * from the width the value leaves free, and finally requests a new layout. onMeasure takes the
 * height from the info layout plus vertical padding, and onDraw paints the bitmap and then both
 * texts. Both layouts are lateinit, so setData has to run before the view is measured or drawn.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.session.core.utils.regular
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.recycle.getFutureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double_
import com.garraria.updater.string

class UIItemPrivilegeBanner(context: Context) :
    BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {
    companion object{
        private val paddingSide = RealSizes.intSize16
        private val paddingTopBottom = RealSizes.intSize12
    }
    private lateinit var slInfo: StaticLayoutWrapper
    private lateinit var slValue: StaticLayoutWrapper
    /**
     * The background bitmap is looked up by resource name and is drawn only once it is available.
     */
    private val getterBg = BitmapPaintGetter(this).setResource("mlm_privilege_points_bd")
    init {
        background = DrawableUtils.Round(0xFF9AA2EA.toInt(),RealSizes.floatSize8)
        setClipToOutlineSafe(true)
        elevationSafe(RealSizes.floatSize3)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Reuses the shared Paints.Rect, set to the full view bounds, as the target area of the
        // background bitmap.
        val r = Paints.Rect.apply { set(0,0,measuredWidth,measuredHeight) }
        getterBg.bitmap?.let { ImageDrawer2.DrawImage(canvas,it,r,true) }
        slInfo.draw(canvas, paddingSide, paddingTopBottom)
        // Passes the right inner edge as x, to pair with the opposite alignment given to the value
        // layout in setData.
        slValue.draw(canvas, measuredWidth - paddingSide, paddingTopBottom)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val w = getFutureWidth()
        // Builds a regular-weight text: the title string at size 17, a RealSizes.intSize10 gap,
        // then the data's subtext at size 14.
        val sb = regular(
            chars()
                .size(17).text("mlm_privilege_points".str)
                .space(RealSizes.intSize10)
                .size(14)
        ).text(data.string("points_sub_text"))
        // The value is the numeric "points" field formatted by FormatHelper.getPrice; if that is
        // missing it falls back to the raw "points" string, and then to an empty string.
        slValue = Paints.GetSL(data.double_("points")?.let { FormatHelper.getPrice(it) } ?: data.string("points") ?: "",Layout.Alignment.ALIGN_OPPOSITE,"OpenSans-SemiBold.ttf",19,0xFFFFFFFF.toInt())
            .wrap()
        // The info width depends on slValue.width, so the value must be built first. With sizes of
        // 16 and 40 px, w = 360 and a value 60 px wide, the info width is 360 - 32 - 60 - 40 =
        // 228.
        slInfo = Paints.GetSL(sb,w-paddingSide * 2 - slValue.width - RealSizes.intSize40,"OpenSans-SemiBold.ttf",16,0xFFFFFFFF.toInt())
            .wrap()
        // The measured height depends on slInfo, so new data has to trigger a re-measure.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the info layout sets the height, as slInfo.height + 2 * paddingTopBottom. The value
        // layout's height is not counted.
        super.onMeasure(widthMeasureSpec,getMeasureSpec(slInfo.height + paddingTopBottom * 2))
    }

}
