/*
 * Draws a square grid tile: the item's image fills it, a dark gradient fades in along the bottom,
 * and the "name" title is drawn over that gradient. setData starts the image load, or a
 * placeholder made from the name, and clears the cached title, which onDraw then rebuilds at the
 * measured width. A tap passes the bound item to IReportHelper.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.interfaces.IReportHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

class UIItemReportFolderGrid(context: Context): BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context){
    private var slTitle: StaticLayout? = null
    private val getter = BitmapPaintGetter(this).setAnimation()

    init {
        click {
            // With no IReportHelper available, the safe call makes the tap do nothing.
            Helpers.get(IReportHelper::class.java)?.reportClick(context, data)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)

        getter.getBitmap()?.let { bitmap ->
            ImageDrawer2.DrawImage(
                canvas,
                bitmap,
                Paints.Rect.apply { set(0, 0, measuredWidth, measuredHeight) },
                true,
                true,
                getter.getAnimationAlpha(),
                true
            )
        }

        if(slTitle == null){
            // The title is sized to measuredWidth minus RealSizes.d8 and uses ALIGN_OPPOSITE, so
            // in a left-to-right layout it sits against the right edge.
            slTitle = ImageDrawer2.trimChars(data.getString("", "name"), Layout.Alignment.ALIGN_OPPOSITE, 2, paintShadowText, measuredWidth - RealSizes.d8)
        }

        // Dark gradient at the bottom keeps the title readable over the image
        canvas.save()
        // The shader runs from y 0 to heightShadow, so the canvas is moved to the strip's top
        // instead of offsetting the rect; otherwise the fade would not line up with the strip.
        canvas.translate(0f, (measuredHeight - heightShadow).toFloat())
        canvas.drawRect(Paints.Rect.apply { set(0, 0, measuredWidth, heightShadow) }, paintGradient)
        canvas.restore()

        canvas.save()
        canvas.translate(RealSizes.f3, measuredHeight - slTitle!!.height - RealSizes.f5)
        slTitle!!.draw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height spec makes the tile as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Any non-null "icon", even an empty one, goes to setUrl; only a missing icon falls back
        // to the placeholder built from the name.
        if((data.getString(null, "icon")?.also {
            getter.setUrl(it)
        }) == null){
            getter.setPlaceholder(data.getString("", "name"))
        }

        slTitle = null
        invalidate()
    }

    companion object {
        private val paintShadowText = Paints.CreatePaint("OpenSans-SemiBold.ttf", 13, Color.WHITE).apply {
            setShadowLayerSafe(RealSizes.f3, RealSizes.f0, RealSizes.f0, Color.BLACK)
        }

        private val heightShadow = RealSizes.d40

        private val paintGradient = Paint().apply {
            isAntiAlias = true
            shader = LinearGradient(0f, 0f, 0f,
                heightShadow.toFloat(),
                intArrayOf(Color.TRANSPARENT, 0x11000000, 0x55000000),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
        }
    }
}
