/*
 * Draws a section title as one text layout, vertically centred and offset horizontally by the
 * data's offsetX. The row is at least blockHeight tall and grows to fit the text plus vertical
 * padding.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.text.StaticLayout
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseViewItem
import kotlin.math.max

class UIItemPrivilegeTitle(context: Context) : BaseViewItem<DataItemPrivilegeTitle>(context) {
    companion object {
        private val padVertical = RealSizes.intSize10
        private  val blockHeight = RealSizes.intSize40
    }

    private var slName: StaticLayout? = null
    /**
     * Starts at 16 and is replaced by data.offsetX in setData. onDraw uses it as the text's x.
     */
    private var padHorizontal = RealSizes.intSize16

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        slName?.let {
            it.drawCenterY(c, padHorizontal, measuredHeight)
        }
    }
    override fun setData(data: DataItemPrivilegeTitle) {
        // Width comes from the screen, not the view, so the text width is screen width - offsetX -
        // 16.
        val w = ScreenUtils.getW().toInt()
        padHorizontal = data.offsetX
        slName =
            Paints.GetSL(this.data.title, w - padHorizontal - RealSizes.intSize16,
                "OpenSans-SemiBold.ttf", 18, 0xFF000000.toInt())
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is max(blockHeight, 2 * padVertical + text height). With sizes of 40 and 10,
        // a 50 px layout gives max(40, 70) = 70, and no layout gives 40.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(max(blockHeight,padVertical * 2 + (slName?.height ?: 0))))
    }
}
