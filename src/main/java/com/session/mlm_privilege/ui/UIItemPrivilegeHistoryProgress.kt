/*
 * Shows a fixed-height loading row: a light shadowed strip, inset horizontally, with a small
 * spinner view centred on top. setData ignores its data, so the row looks the same for every item.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setShadowLayerSafe
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.BaseViewItem

class UIItemPrivilegeHistoryProgress(context: Context) :
    BaseViewItem<DataItemPrivilegeHistoryProgress>(context) {
    companion object{
        private val padHorizontal = RealSizes.intSize16

        private val paintShadow = Paint().apply {
            color = 0xFFF8F8F8.toInt()
            setShadowLayerSafe(RealSizes.floatSize3,0f,0f,Color.argb(40,0,0,0))
        }
    }
    init {
        // A ViewGroup skips onDraw by default, and without this call the shadowed strip would
        // never be painted.
        setWillNotDraw(false)
        val circle = View(context)
        SpinnerDrawable.Set(circle,0xFF613BFE.toInt(),RealSizes.intSize2)
        // A 15 by 15 spinner child is centred through its layout params, so it needs no placement
        // code in onDraw.
        addView(circle,LPR.create(RealSizes.intSize15,RealSizes.intSize15).center().get())
    }
    override fun onDraw(canvas: Canvas) {
        val w = measuredWidth
        // Same geometry as the "more" row: the strip runs from padHorizontal to measuredWidth -
        // padHorizontal.
        val r = Paints.RectF.apply { set(padHorizontal.toFloat(),0f,(padHorizontal + (w - padHorizontal - padHorizontal)).toFloat(),measuredHeight.toFloat()) }
        canvas.drawRect(r, paintShadow)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec,getMeasureSpec(RealSizes.intSize30))
    }

    override fun setData(data: DataItemPrivilegeHistoryProgress) {
    }
}
