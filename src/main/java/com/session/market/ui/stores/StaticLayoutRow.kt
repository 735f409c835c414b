/*
 * Lays out a row of text items side by side inside a given width and draws them onto a canvas.
 * width must be set before setData, because setData splits it evenly among the items, leaving a
 * gap between neighbours, and builds one layout per item. draw then shifts the canvas right before
 * each later item. reset, or null or empty data, leaves nothing to draw, and isVisible reports
 * that.
 */
package com.session.market.ui.stores

import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes

internal class StaticLayoutRow(val height: Int) {
    var width = 0
    private var itemSLs: ArrayList<StaticLayout>? = null
    private val space = RealSizes.intSize4


    fun draw(canvas: Canvas) {
        itemSLs?.let {
            if(it.isNotEmpty()) {
                // save and restore wrap the loop, so the translations made for the items do not
                // leak to later drawing.
                canvas.save()
                it.forEachIndexed {index, sl ->
                    if(index > 0) {
                        // The translations add up, so each item starts after all the earlier items
                        // plus one gap each.
                        canvas.translate(it[index - 1].width + space.toFloat(), 0f)
                    }

                    sl.draw(canvas)
                }
                canvas.restore()
            }
        }
    }

    fun isVisible(): Boolean {
        return !(itemSLs == null || itemSLs?.isEmpty() == true)
    }

    fun reset() {
        this.itemSLs = null
    }

    fun setData(data: ArrayList<CharSequence>?) {
        this.itemSLs = if (!data.isNullOrEmpty()) {
            ArrayList<StaticLayout>().apply {
                // For example, with width 300, 3 items and space 4, the result is (300 - 4 * 2) / 3
                // = 97 per item.
                val maxWidth = (width - space * (data.size - 1)) / data.size
                data.forEach {
                    // A single item uses normal alignment, and several items are centred, each
                    // limited to maxWidth.
                    add(ImageDrawer2.trimChars(it, if(data.size == 1) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_CENTER, 1, Paints.GetPaint("OpenSans-Regular.ttf", 12, Color.BLACK), maxWidth))
                }
            }
        } else null
    }
}
