/*
 * Draws a full-width image whose cell height follows the picture's aspect ratio. setData estimates
 * heightView from the "width" and "height" fields, from an already loaded bitmap, or from a fixed
 * ratio, and onMeasure uses that estimate. Once a bitmap is drawn, onDraw recomputes the height
 * and, if it differs, posts updateCell so the change happens outside the draw pass.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

class UIItemReportImageString(context: Context): BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context){
    private var heightView: Int = 0
    private val getter = BitmapPaintGetter(this)
    private var backgroundColor: Int? = 0
    private var noPaddings = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        backgroundColor?.let {
            canvas.drawColor(it)
        }
        getter.getBitmap()?.let {bitmap ->
            val paddings = if(noPaddings){
                padHorizontal
            }
            else{
                0
            }
            val measuredWidth = measuredWidth - paddings * 2
            // For example, a drawing width of 1000 and a 500 by 250 bitmap give a height of 500.
            val height = measuredWidth * bitmap.height / bitmap.width
            if(height != heightView){
                heightView = height
                post {
                    updateCell()
                }
            }
            ImageDrawer2.DrawImage(
                canvas,
                bitmap,
                Paints.Rect.apply { setWH(paddings, 0, measuredWidth, height) },
                true,
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, getMeasureSpec(heightView))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // If parseColor throws on a malformed value, the background is white.
        backgroundColor = try {
            Color.parseColor(data.getString(null, "backgroundColor"))
        }
        catch (_: Throwable){
            Color.WHITE
        }
        val w = data.getInteger(null, "width")
        val h = data.getInteger(null, "height")
        noPaddings = (data.getString(null, "value") == "noPaddings")
        val width = ScreenUtils.getW().toInt() - (if(noPaddings){
            padHorizontal * 2
        } else 0)
        // Screen width is used here, not measuredWidth; a width of 1080 with w 400 and h 200 gives
        // 540.
        heightView = if(w != null && h != null){
            width * h / w
        }
        else{
            // Without known sizes a default aspect ratio is used
            getter.getBitmap()?.let {
                // Integer division applies: with no sizes and no bitmap, a width of 1080 gives
                // 1080 * 120 / 971 = 133.
                width * it.height / it.width
            } ?: (width * 120 / 971)
        }

        getter.setUrl(data.getString("", "picture"))
    }

    companion object{
        private val padHorizontal = RealSizes.d16
    }
}
