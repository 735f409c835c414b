/*
 * Draws a white rounded card of fixed height, split into two halves. The top half holds the
 * description, trimmed to 3 lines. The bottom half holds the name, trimmed to 2 lines, with an
 * optional tinted icon on the right. setData trims both texts to widths built from the companion
 * constants and loads or clears the icon. onDraw places everything with the same constants, so
 * widths in setData and onDraw must be changed together.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.getFutureWidth
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemPrivilegeBlock(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private lateinit var slTopText: StaticLayoutWrapper
    private lateinit var slBottomText: StaticLayoutWrapper
    private val getterIcon = BitmapPaintGetter(this)
    companion object{
        private val heightConst = RealSizes.intSize94
        private val heightTitleConst = heightConst / 2
        // The y where the bottom region (name and icon) starts.
        private val heightHalfConst = heightConst/2
        private val paddingLRConst = RealSizes.intSize10
        private val paddingRightIconConst = paddingLRConst
        private val sizeIconConst = RealSizes.intSize26
        private val paddingLRBetweenConst = RealSizes.intSize5
    }
    init {
        background = DrawableUtils.Round(0xFFFFFFFF.toInt(),RealSizes.floatSize8)
        setClipToOutlineSafe(true)
        elevationSafe(RealSizes.floatSize3)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        slTopText.draw(canvas, paddingLRConst, 0, heightHalfConst + RealSizes.intSize8)
        // This width is the same expression setData uses to trim the name. It keeps the text clear
        // of the icon column.
        slBottomText.draw(canvas, paddingLRConst, heightHalfConst,heightHalfConst,measuredWidth - paddingLRConst - paddingRightIconConst - paddingLRBetweenConst - sizeIconConst)
        getterIcon.bitmap?.let {
            // Left = width - icon - right padding. Top = half + (half - icon) / 2, which centres
            // the icon in the bottom half. With a height of 94 and an icon of 26: 47 + 21 / 2 = 47
            // + 10 = 57.
            ImageDrawer2.DrawImage(canvas,it, Paints.Rect.apply { setWH(measuredWidth - sizeIconConst - paddingRightIconConst , heightHalfConst + (heightHalfConst - sizeIconConst)/2, sizeIconConst, sizeIconConst) }, false)
        }
    }


    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val w = getFutureWidth()
        // The description is cut to at most 3 lines within the full width minus both side
        // paddings. A missing field gives an empty layout.
        slTopText = ImageDrawer2.trimChars(data.string("description") ?: "",3,
            Paints.GetPaint("OpenSans-Regular.ttf",14,0xFF000000.toInt()),
            w - paddingLRConst * 2)
            .wrap()
        // The name width leaves out side padding, icon padding, gap and icon. With sizes 10, 10, 5
        // and 26 and w = 300, it gets 249 px.
        slBottomText = ImageDrawer2.trimChars(data.string("name") ?: "",2,
            Paints.GetPaint("OpenSans-SemiBold.ttf",16,0xFF613BFE.toInt()),
            w - paddingLRConst - paddingRightIconConst - paddingLRBetweenConst - sizeIconConst)
            .wrap()
        // The icon is loaded by name at icon size with the accent tint. Otherwise the getter is
        // reset, so an icon from earlier data is not kept.
        if(data.string("icon") != null)
            getterIcon.setResource(data.string("icon")!!,sizeIconConst,0xFF613BFE.toInt())
        else getterIcon.reset()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always heightConst, whatever the text length.
        super.onMeasure(widthMeasureSpec,getMeasureSpec(heightConst))
    }

}
