/*
 * Renders a raised, rippled button with centered white text inside a list row of fixed height. The
 * row's click runs the callback carried by the bound DataItemListButton.
 */
package com.session.core.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.data.DataItemListButton
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setBackgroundSafe
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemListButton(context: Context) : BaseViewItem<DataItemListButton>(context) {

    /**
     * Elevation, ripple and text style sit on the inner text view. The click action, by contrast,
     * is attached to the whole row in setData.
     */
    val textView = TextView(context).also {
            it.elevationSafe(RealSizes.f5)
            it.setBackgroundSafe(DrawableUtils.Ripple(AppConst.ColorButton, 0xAAFFFFFF.toInt(), RealSizes.d10))
            PaintsSessia.SetWhite(it, 17)
            it.gravity = Gravity.CENTER
        }.also { addView(it, LPR.create().margins(RealSizes.d8, RealSizes.d8, RealSizes.d8, RealSizes.d8).get()) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is built from RealSizes.d60 whatever the parent offers. The text view's d8
        // margins fit inside that height.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(RealSizes.d60))
    }

    override fun setData(data: DataItemListButton) {

        textView.text = data.text
        // The lambda captures this call's data, so the callback that runs is the one from the item
        // bound here.
        click { data.callback.invoke() }

    }

}
