/*
 * Draws a fixed-height white rounded card with a colored dot on the left, a wrapped title beside
 * it and a gray cross on the right, all painted directly on the canvas. setData stores the title
 * and color, clears the cached title layout and requests a redraw. onDraw rebuilds that layout
 * from the current width when it is missing, and onSizeChanged clears it too.
 */
package com.session.maps.ui.items

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setClipToOutlineSafe
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.trimChars

class ColoredTitleCrossView(context: Context): View(context) {
    private var titleString: String? = null
    private var colorOfCircle: Int? = null
    private var titleStaticLayout: StaticLayout? = null
    private val colorCircleRadius = RealSizes.floatSize9
    private val colorCircleCenterOffsetX = RealSizes.intSize16 + colorCircleRadius
    /**
     * The title starts one gap past the dot's right edge: intSize16, plus twice the dot radius,
     * plus intSize8.
     */
    private val titleOffsetX = colorCircleCenterOffsetX + colorCircleRadius + RealSizes.intSize8
    private val crossSize = RealSizes.intSize14
    private var clippingRadius = RealSizes.floatSize8

    init {
        elevationSafe(RealSizes.floatSize5)
        background = DrawableUtils.Round(Color.WHITE, clippingRadius)
        setClipToOutlineSafe(true)
    }

    override fun onDraw(canvas: Canvas) {
        // Width reserved at the right edge for the cross and its padding
        val crossAreaWidth = crossSize + RealSizes.floatSize16
        // Example: if the view were 300 px wide, crossSize 14 and floatSize16 16, the cross would
        // span x = 270 to 284.
        val crossOffsetX = measuredWidth - crossAreaWidth
        val crossOffsetY = (measuredHeight - crossSize) / 2f

        val path = Paints.Path
        path.reset()
        val rect = Paints.RectF
        rect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        path.addRoundRect(rect, clippingRadius, clippingRadius, Path.Direction.CW)

        // Nothing is drawn here until setData supplies a color.
        colorOfCircle?.let {
            canvas.drawCircle(
                colorCircleCenterOffsetX,
                measuredHeight / 2f,
                colorCircleRadius,
                Paints.FillPaint.apply {
                    color = it
                }
            )
        }

        // The wrap width is the view width minus the title offset, a right gap of intSize16 and
        // the cross area. The result is cached in titleStaticLayout and reused until setData or a
        // size change clears it.
        titleString?.let { title ->
            val titleStaticLayout = titleStaticLayout ?: title.trimChars(
                Layout.Alignment.ALIGN_NORMAL,
                2,
                Paints.GetPaint("OpenSans-SemiBold.ttf", 17, Color.BLACK),
                measuredWidth - titleOffsetX.toInt() - RealSizes.intSize16 - crossAreaWidth.toInt()
            ).also { this.titleStaticLayout = it }

            canvas.save()
            canvas.translate(titleOffsetX, (measuredHeight - titleStaticLayout.height) / 2f)
            titleStaticLayout.draw(canvas)
            canvas.restore()
        }

        canvas.drawLine(
            crossOffsetX,
            crossOffsetY,
            crossOffsetX + crossSize,
            crossOffsetY + crossSize,
            Paints.StrokePaint.apply {
                strokeWidth = RealSizes.floatSize2
                color = Color.GRAY
            }
        )

        // Reuses the shared StrokePaint as set up for the first line, so both strokes get the same
        // width and color; this call has to stay after that one.
        canvas.drawLine(
            crossOffsetX,
            crossOffsetY + crossSize,
            crossOffsetX + crossSize,
            crossOffsetY,
            Paints.StrokePaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, getMeasureSpec(RealSizes.intSize44))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The wrap width depends on the view width, so lay the title out again.
        titleStaticLayout = null
    }

    fun setData(title: String, colorValue: Int){
        this.titleString = title
        titleStaticLayout = null
        this.colorOfCircle = colorValue
        invalidate()
    }
}
