/*
 * Draws a blank grid cell: a white background around imageViewDemo, which is filled light grey and
 * sized to a third of the screen width minus d2, with d1 margins. setData does nothing, so every
 * placeholder looks the same.
 */
package com.session.core.activity.pickimage

import android.content.Context
import android.graphics.Color
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemPlaceholder(context: Context) : BaseViewItem<DataItemPlaceholder>(context) {
    init {
        setBackgroundColor(Color.WHITE)
        imageViewDemo.setBackgroundColor(0xFFEEEEEE.toInt())
        val side = (ScreenUtils.getW() / 3).toInt()
        val offset = RealSizes.d2
        imageViewDemo.layoutParams = LPR.create(side - offset, side - offset)
            .margin(RealSizes.d1)
            .get()
    }

    override fun setData(data: DataItemPlaceholder) {

    }
}
