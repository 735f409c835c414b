/*
 * Shows the store's name as a large black title on a white row, and the "name" field falls back to
 * an empty string when missing.
 */
package com.session.market.ui.store.card

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemStoreCardTitle(context : Context) : BaseViewItem<DataItemStoreCardTitle>(context){

    private val title = TextView(context).apply {
        PaintsSessia.SetBlack(this, 20)
    }

    override fun setData(data: DataItemStoreCardTitle) {
        title.text = data.data.getString("", "name")
    }

    init {
        setBackgroundColor(0xFFFFFFFF.toInt())
        // The small bottom margin keeps the title close to the card content below.
        addView(title, LPR.createMW().margins(RealSizes.d20, RealSizes.d20, RealSizes.d20, RealSizes.d8).get())
    }

}
