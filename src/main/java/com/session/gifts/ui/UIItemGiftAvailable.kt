/*
 * Draws a gift availability block on a white background. It shows a centred name, plus a square
 * image above the name when the data says there is no available date. setData sets the image URL,
 * builds the text layout, sets the mode and then requests layout. onMeasure and onDraw both read
 * slName and hasAvailableDate. Since slName is lateinit, setData must run before the first measure
 * or draw.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.string

internal class UIItemGiftAvailable(
    context: Context
): BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        private val paddingTopConst = com.garraria.RealSizes.d20
        private val sizeImageConst = com.garraria.RealSizes.d100

        private val paddingTopTextConst = com.garraria.RealSizes.d15
        private val paddingSideTextConst = com.garraria.RealSizes.d50
    }

    private lateinit var slName: StaticLayoutWrapper
    private val getter = BitmapPaintGetter(this)

    /**
     * Starts in the text-only layout until setData reads the flag.
     */
    private var hasAvailableDate = true

    override fun onDraw(canvas: Canvas) {
        // -1 as an ARGB int is opaque white.
        canvas.drawColor(-1)
        if(hasAvailableDate){

            slName.draw(canvas, measuredWidth/2, paddingTopConst)

        } else {
            // The image is drawn only once the bitmap has loaded; until then onMeasure still
            // reserves its square, so the space stays blank.
            getter.bitmap?.let {
                val rect = com.garraria.Paints.Rect
                rect.setWH((measuredWidth - sizeImageConst) / 2,
                    paddingTopConst,
                    sizeImageConst,
                    sizeImageConst)
                ImageDrawer2.DrawImage(canvas, it, rect, false)
            }
            // In image mode the text starts d15 below the bottom of the d100 image.
            slName.draw(canvas, measuredWidth/2, paddingTopConst+ sizeImageConst+ paddingTopTextConst)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(hasAvailableDate){
            super.onMeasure(widthMeasureSpec, (paddingTopConst+ slName.height).getMeasureSpec())
        } else {
            // Image mode height is d20 + d100 + d15 + text height, against d20 + text height in
            // text-only mode.
            super.onMeasure(widthMeasureSpec, (paddingTopConst+ sizeImageConst + paddingTopTextConst+ slName.height).getMeasureSpec())
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        getter.setUrl(data.string("gift", "available", "image") ?: "")
        // The text is wrapped to the display width minus d50 on each side and centre-aligned, so
        // drawing it at measuredWidth/2 centres it.
        slName = Paints.GetSL(data.string("gift", "available", "name") ?: "", displayWidth - paddingSideTextConst * 2, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", 18, 0xFF613BFE.toInt()).wrap()

        // Only an explicit false switches to image mode; true, or a missing value read as null,
        // keeps the text-only layout.
        hasAvailableDate = this.data.bool("has_available_date") != false
        requestLayout()
    }
}
