/*
 * Draws the value popup for a highlighted chart entry. refreshContent formats the entry's y as a
 * price and builds a text layout from it. Once that layout exists, draw paints a rounded
 * background with a white outline and the text by hand. Before that, the inflated MarkerView
 * layout is drawn instead. Paints.FillPaint, StrokePaint and RectF are shared objects, so their
 * color and size are set again on every draw.
 */
package com.session.reports.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.reports.ReportsTextIds
import com.garraria.Paints
import com.garraria.RealSizes
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import java.util.Date

class ChartMarkerView(context: Context, layoutResource: Int, private val dataMap: Map<Float, Date>? = null, private val group: String? = null) : MarkerView(context, layoutResource) {
    /**
     * Throws at construction if the marker layout lacks this text view.
     */
    private val tvMarker: TextView = findViewById(ReportsTextIds.marker_text)!!
    private var sl: StaticLayoutWrapper? = null
    private var bkgcolor = Color.WHITE

    init {
        PaintsSessia.SetWhite(tvMarker, 8)
        tvMarker.gravity = Gravity.CENTER_HORIZONTAL
        tvMarker.setPadding(RealSizes.intSize4, RealSizes.intSize2, RealSizes.intSize4, RealSizes.intSize2)
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        sl?.let{ slSesn ->
            canvas.save()

            val offset: MPPointF
            offset = getOffsetForDrawingAtPoint(posX, posY)

            // The library offset keeps the marker inside the chart bounds, and it is derived from
            // getOffset below.
            canvas.translate(posX + offset.x, posY + offset.y)
            var paint = Paints.FillPaint
            paint.color = bkgcolor
            // Box size is text size plus 8 wide and 4 tall, matching the 4 and 2 insets the text
            // is drawn at.
            Paints.RectF.set(0f, 0f, slSesn.width + RealSizes.floatSize8, slSesn.height + RealSizes.floatSize4)
            canvas.drawRoundRect(Paints.RectF, RealSizes.floatSize3, RealSizes.floatSize3, paint)
            paint = Paints.StrokePaint
            // The stroke paint is shared, so its color and width must be set each time before use.
            paint.color = Color.WHITE
            paint.strokeWidth = RealSizes.floatSize1
            canvas.drawRoundRect(Paints.RectF, RealSizes.floatSize3, RealSizes.floatSize3, paint)
            if (slSesn != null) {
                slSesn.draw(canvas, RealSizes.floatSize4, RealSizes.floatSize2)
            }
            canvas.restore()
        } ?: run {
            // Used until the first non-null entry arrives.
            super.draw(canvas, posX, posY)
        }
    }

    override fun getOffset(): MPPointF? {
        if(cachedOffset == null)
            // Centres the marker horizontally and lifts it one full height plus 3 above the point.
            // It is computed once, from the view size at the first call.
            cachedOffset = MPPointF(-(width/2).toFloat(), -height - RealSizes.floatSize3)
        return cachedOffset
    }

    private var cachedOffset: MPPointF? = null

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        e?.let { entry ->
            val content = FormatHelper.getPrice(entry.y.toDouble())
            tvMarker.text = content
            val slLoc = Paints.GetSL(tvMarker.text, Layout.Alignment.ALIGN_NORMAL, "OpenSans-Regular.ttf", 8, Color.WHITE)
            // Stays set after a null entry, so the last text shown is kept.
            sl = slLoc.wrap()
        }
        super.refreshContent(e, highlight)
    }

    fun setColor(bkgcolor: Int) {
        this.bkgcolor = bkgcolor
        // The field colors the custom-drawn box, and the view background colors the fallback draw.
        tvMarker.setBackgroundColor(bkgcolor)
    }
}
