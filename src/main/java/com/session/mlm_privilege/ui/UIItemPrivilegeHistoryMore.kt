/*
 * Shows a fixed-height "more" row. Clicking it opens the privilege history screen for the bound
 * item's historyId. onDraw fills a light strip with a soft shadow, inset by the horizontal
 * padding, then draws a centred label. The label is built once at construction and setData does
 * nothing, because the click handler reads the data only when it fires.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.toContent
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseViewItem

class UIItemPrivilegeHistoryMore(context: Context) :
    BaseViewItem<DataItemPrivilegeHistoryMore>(context) {
    companion object{
        private val padHorizontal = RealSizes.intSize16

        /**
         * Shared by all instances. The shadow layer gives the strip a faint outline glow.
         */
        private val paintShadow = Paint().apply {
            color = 0xFFF8F8F8.toInt()
            setShadowLayerSafe(RealSizes.floatSize3,0f,0f,Color.argb(40,0,0,0))
        }
    }
    private val slText: StaticLayoutWrapper
    init {
        // data is read inside the lambda, so the click uses whatever item is bound at that moment.
        click {
            toContent(UIScreenPrivilegeHistory(context,data.historyId))
        }
        slText = Paints.GetSL("tab_more".str,"OpenSans-SemiBold.ttf",15,0xFF613BFE.toInt()).wrap()
    }
    override fun onDraw(canvas: Canvas) {
        val w = measuredWidth
        // The right edge works out to w - padHorizontal. With w = 360 and padding 16, the strip
        // spans 16 to 344 over the full height.
        val r = Paints.RectF.apply { set(padHorizontal.toFloat(),0f,(padHorizontal + (w - padHorizontal - padHorizontal)).toFloat(),measuredHeight.toFloat()) }
        // Drawn before super.onDraw so the base view's own drawing lands on top of the strip.
        canvas.drawRect(r, paintShadow)
        super.onDraw(canvas)
        // Centres the label horizontally, while drawCenterY centres it vertically in the row.
        val leftText = (measuredWidth - slText.width)/2
        slText.drawCenterY(canvas,leftText,measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec,getMeasureSpec(RealSizes.intSize35))
    }

    override fun setData(data: DataItemPrivilegeHistoryMore) {
    }
}
