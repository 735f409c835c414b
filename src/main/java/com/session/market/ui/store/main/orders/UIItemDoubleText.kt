/*
 * Receipt row with a left label and an optional right-aligned value, both styled per item from
 * DataDoubleText. The constructor builds the views and a default two-column layout. setData
 * restyles both texts and switches the layout between one and two columns. The right text is
 * capped at about half the screen width.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.extensions.visible
import com.session.market.MarketDrawableIds
import com.session.market.data.DataDoubleText
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemDoubleText(context: Context) : BaseViewItem<DataDoubleText>(context) {
    private lateinit var textLeft: TextView
    private lateinit var textRight: TextView

    init {
        textLeft = TextView(context).apply {
            id = 1
        }
        textRight = TextView(context).apply {
            id = 2
            gravity = Gravity.RIGHT
            maxEms = 20
            // Example: if getW is 1080 and d20 is 60, the cap is (1080 - 60) / 2 = 510 px.
            maxWidth = ((ScreenUtils.getW() - RealSizes.d20) / 2).toInt()
        }

        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        addView(textLeft, LPR.createWrap().left().leftOf(textRight.id)
                .margins(UIScreenStoreSummary.sideMargin, RealSizes.d8, RealSizes.d8, RealSizes.d8).get())
        // The right text shares the left text's baseline, so mixed sizes line up on one text line.
        addView(textRight, LPR.createWrap().right().alignBase(textLeft.id)
                .margins(RealSizes.d8, RealSizes.d8, UIScreenStoreSummary.sideMargin, RealSizes.d8).get())
    }

    override fun setData(data: DataDoubleText) {
        // Font and color are reapplied on every bind because sizes and color come from each item.
        Paints.SetText(this.textLeft,"InputSerifCondensedRegularFont", data.sizeL, data.color)
        this.textLeft.text = data.textLeft
        // The row is single-column only when both textRight and sizeR are null; the left text then
        // spans between the two side margins. A non-null sizeR with a null textRight still shows
        // an empty right view.
        if (data.textRight == null && data.sizeR == null) {
            this.textRight.gone()
            this.textLeft.layoutParams = LPR.createWrap().left()
                    .margins(UIScreenStoreSummary.sideMargin, RealSizes.d8, UIScreenStoreSummary.sideMargin, RealSizes.d8).get()
        } else {
            this.textRight.visible()
            // Left params are reset in both branches, so whatever mode the previous bind left is
            // overwritten.
            this.textLeft.layoutParams = LPR.createWrap().left().leftOf(textRight.id)
                    .margins(UIScreenStoreSummary.sideMargin, RealSizes.d8, RealSizes.d8, RealSizes.d8).get()
            // The right size falls back to sizeL when sizeR is null; both texts use data.color.
            Paints.SetText(this.textRight,"InputSerifCondensedRegularFont", data.sizeR?: data.sizeL, data.color)
            this.textRight.text = data.textRight
        }

    }
}
