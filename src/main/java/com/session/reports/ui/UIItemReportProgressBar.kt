/*
 * Draws a progress cell. A gradient bar over a light grey track shows where currentValue falls
 * between startValue and endValue. The formatted current value sits above the bar's end, the start
 * and end labels and a centred subtitle sit below it, and a thin divider runs along the bottom.
 * setData parses and clamps the numbers, builds the four text layouts, records the tallest label
 * height and requests layout; onMeasure stacks the fixed spacing with that height. The layouts are
 * lateinit, so setData must run before the first draw.
 */
package com.session.reports.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.Layout
import com.session.core.AppConst
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.mixColors
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string
import kotlin.math.max

class UIItemReportProgressBar(context: Context): BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context){

    private var startValue: Double = 0.0
    private var endValue: Double = 0.0
    private var currentValue: Double = 0.0

    /**
     * Built lazily in onDraw because its end point needs the measured width; setData clears it so
     * new colours take effect.
     */
    private var paintGradient: Paint? = null

    private lateinit var slLeft: StaticLayoutWrapper
    private lateinit var slRight: StaticLayoutWrapper
    private lateinit var slCenter: StaticLayoutWrapper
    private lateinit var slValue: StaticLayoutWrapper
    /**
     * Tallest of the three labels under the bar; it is part of the measured height.
     */
    private var heightTexts: Int = 0
    private var backgroundColor: Int? = null
    private var color1: Int = 0
    private var color2: Int = 0

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val range = endValue - startValue
        // setData keeps endValue above startValue and currentValue at or above startValue. With
        // the cap at endValue, fraction stays in 0..1. For example, start 0, end 200, current 50
        // gives fraction 0.25.
        val fraction = (currentValue.coerceAtMost(endValue) - startValue) / range
        val maxW = measuredWidth - padHorizontal - padHorizontal
        val width = maxW * fraction
        val centerHorizontal = (heightLine - heightLinePlaceholder) / 2f


        backgroundColor?.let {
            canvas.drawColor(it)
        }

        if(paintGradient == null){
            paintGradient = Paint().apply {
                isAntiAlias = true
                shader = LinearGradient(
                    0f,
                    0f,
                    maxW.toFloat(),
                    0f,
                    color1,
                    color2,
                    Shader.TileMode.CLAMP
                )
            }
        }

        // The track spans the full maxW so the unfilled part of the range stays visible.
        Paints.FillPaint.apply {
            color = 0xFFF2F2F2.toInt()
        }.also {paint ->
            canvas.drawRoundRect(
                Paints.RectF.apply { setWH(
                    padHorizontal,
                    topLine + centerHorizontal,
                    maxW,
                    heightLine - centerHorizontal - centerHorizontal
                ) },
                roundLinePlaceholder,
                roundLinePlaceholder,
                paint
            )
        }

        // The bar is at least heightLine wide, so at fraction 0 it still shows as a round dot.
        canvas.drawRoundRect(
            Paints.RectF.apply { setWH(padHorizontal, topLine, max(width.toInt(), heightLine), heightLine) },
            roundLine,
            roundLine,
            paintGradient!!
        )

        // Top of the labels under the bar, topText below the bar's bottom edge.
        val top = topLine + heightLine + topText

        slLeft.draw(canvas, padHorizontal, top)
        slCenter.drawCenterX(canvas, measuredWidth / 2, top)
        slRight.drawRight(canvas, measuredWidth - padHorizontal, top)

        // The value label is centred on the bar's end and then clamped inside the paddings. For
        // example, with width 1000, padding 40, the bar ending at 960 and a label 100 wide, the x
        // of 910 is capped to 860.
        slValue.draw(
            canvas,
            (padHorizontal + width - slValue.width / 2).toInt()
                .coerceAtLeast(padHorizontal)
                .coerceAtMost(measuredWidth - padHorizontal - slValue.width),
            topLine - slValue.height - RealSizes.d2
        )

        // A one-unit divider along the bottom edge, inset RealSizes.d16 from each side.
        Paints.Rect.apply {
            set(
                RealSizes.d16,
                measuredHeight - RealSizes.d1,
                measuredWidth - RealSizes.d16,
                measuredHeight
            )
        }.also {
            canvas.drawRect(it, Paints.FillPaint.apply {
                color = 0xFFF2F2F2.toInt()
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the fixed spacing above and below the bar plus the tallest label row.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(topLine + heightLine + topText + heightTexts + bottomText))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        paintGradient = null

        backgroundColor = try {
            Color.parseColor(data.string("backgroundColor"))
        }
        catch (_: Throwable){
            Color.WHITE
        }
        // A missing or non-numeric value reads as 0.0.
        startValue = data.string("startValue")?.toDoubleOrNull() ?: 0.0

        endValue = data.string("endValue")?.toDoubleOrNull() ?: 0.0

        currentValue = data.string("currentValue")?.toDoubleOrNull() ?: 0.0
        color1 = try {
            Color.parseColor(data.getString(null, "progressBarStartColor"))
        }
        catch (_: Throwable){
            AppConst.ColorNewGradient1
        }

        color2 = try {
            Color.parseColor(data.getString(null, "progressBarEndColor"))
        }
        catch (_: Throwable){
            AppConst.ColorNewGradient2
        }

        // Keep the range non-empty and the current value inside it
        if(endValue <= startValue){
            // For example, start and end both at 0 make end 0.1.
            endValue = startValue + .1
        }

        if(currentValue < startValue){
            currentValue = startValue
        }
        val range = endValue - startValue
        val fraction = (currentValue.coerceAtMost(endValue) - startValue) / range

        // Each side label gets a third of the width between the paddings. Screen width, not
        // measuredWidth, sets these widths.
        val width0 = (ScreenUtils.getW().toInt() - padHorizontal - padHorizontal) / 3
        // Start and end units are shown in parentheses, while the current value's unit follows
        // after a plain space.
        val from = FormatHelper.getPrice(startValue) + (data.string("startValueUnit")?.let { " ($it)" } ?: "")
        val to = FormatHelper.getPrice(endValue) + (data.string("endValueUnit")?.let { " ($it)" } ?: "")

        slLeft = Paints.GetSL(from, width0, "OpenSans-Regular.ttf", 13, Color.BLACK).wrap().apply {
            heightTexts = height
        }
        slRight = Paints.GetSL(to, width0, Layout.Alignment.ALIGN_OPPOSITE, "OpenSans-Regular.ttf",13, Color.BLACK).wrap().apply {
            heightTexts = max(heightTexts, height)
        }

        // The subtitle takes the space left between the side labels, less RealSizes.d8.
        val center = ScreenUtils.getW().toInt() - padHorizontal - padHorizontal - slRight.width - slLeft.width - RealSizes.d8

        slCenter = Paints.GetSL(data.string("sub") ?: "", center, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", 13, Color.BLACK).wrap().apply {
            heightTexts = max(heightTexts, height)
        }
        // The label is tinted with the gradient colour at fraction, matching the colour at the
        // bar's end.
        slValue = Paints.GetSL(FormatHelper.getPrice(currentValue) + (data.string("currentValueUnit")?.let { " $it" } ?: ""), "OpenSans-SemiBold.ttf", 12,
            mixColors(color1, color2, fraction.toFloat())).wrap()

        // Layout is requested again because heightTexts, and so the measured height, can change
        // with the new text.
        requestLayout()
    }

    companion object{
        private val padHorizontal = RealSizes.d16
        private val topLine = RealSizes.d22
        private val heightLine = RealSizes.d8
        /**
         * Half the bar height, so the bar's ends are semicircles.
         */
        private val roundLine = heightLine / 2f
        private val heightLinePlaceholder = RealSizes.d3
        private val roundLinePlaceholder = heightLinePlaceholder / 2f
        private val topText = RealSizes.d4
        /**
         * The space under the labels equals the bar height.
         */
        private val bottomText = heightLine
    }
}
