/*
 * Shows a map category as a pill: a rounded, slightly transparent white child view holding a
 * colored dot and the category name. The outer item sizes itself from the name's text width and a
 * fixed height, while the child's onDraw calls back into drawContainer to paint. setData must run
 * before the first measure or draw, because both read the lateinit slName.
 */
package com.session.maps.ui.items

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

class UIItemMapCategory(context: Context): BaseViewItem<DataItemDynamic>(context) {
    companion object{
        const val SubtypeUIItemMapBusinessCategory = "SubtypeUIItemMapBusinessCategory"
        private val marginConst = RealSizes.intSize5
        private val marginSideConst = RealSizes.intSize3
        private val heightContainer = RealSizes.intSize40
        private val paddingLeftConst = marginConst
        private val paddingBetweenConst = marginConst
        private val paddingRightConst = paddingBetweenConst
        private val sizeCircleConst = RealSizes.intSize16
        /**
         * Equals the measured height: paddingRightConst is marginConst, so this is heightContainer
         * plus two margins.
         */
        val heightConst = heightContainer + paddingRightConst.times(2)
    }

    private var color = 0xFF613BFE.toInt()
    private lateinit var slName: StaticLayoutWrapper
    private val viewContainer = object: View(context){
        init {
            background = DrawableUtils.Round(Color.WHITE.colorWithAlpha(240), RealSizes.floatSize8)
            elevationSafe(RealSizes.floatSize5)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            drawContainer(canvas, this)
        }
    }.also {
        addView(it, LPR.create().margins(marginSideConst, marginConst, marginSideConst, marginConst).get())
    }

    private fun drawContainer(canvas: Canvas, view: View){
        val radius = sizeCircleConst / 2f
        canvas.drawCircle(
            paddingLeftConst + radius,
            view.measuredHeight / 2f,
            radius,
            Paints.FillPaint.apply {
                // The labeled this sets the shared FillPaint to this item's color, not the inner
                // view's.
                color = this@UIItemMapCategory.color
            }
        )

        slName.draw(canvas, paddingLeftConst + sizeCircleConst + paddingBetweenConst, 0, view.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is left padding, dot, gap, text width and right padding; the two side margins are
        // added when the spec is built.
        val contWith = paddingLeftConst + sizeCircleConst + paddingBetweenConst + slName.width + paddingRightConst
        super.onMeasure(getMeasureSpec(contWith + marginSideConst.times(2)), getMeasureSpec(heightContainer + marginConst.times(2)))
    }

    override fun setData(data: DataItemDynamic) {
        // A missing color, or one that Color.parseColor rejects, falls back to light gray.
        color = data.getString(null, "color")?.let {
            try {
                Color.parseColor(it)
            } catch (t: Throwable){ null }
        } ?: Color.LTGRAY

        // Prefers pluralName, then name, then an empty string.
        slName = (data.string("pluralName") ?: data.string("name") ?: "").
            let { Paints.GetSL(it, "OpenSans-SemiBold.ttf", 14, Color.BLACK) }.
            wrap()
        viewContainer.invalidate()
    }
}
