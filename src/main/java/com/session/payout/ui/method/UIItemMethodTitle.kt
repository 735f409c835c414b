/*
 * Renders a section title row on white, using the base item's textViewDemo styled in semi-bold at
 * 14.
 */
package com.session.payout.ui.method

import android.content.Context
import android.graphics.Color
import com.garraria.Paints
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemMethodTitle(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    init {
        setBackgroundColor(Color.WHITE)
        Paints.SetText(textViewDemo, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        textViewDemo.text = data.string("name").let { string ->
            if (data.id != 0) {
                string?.uppercase()
            } else {
                string
            }
        }
    }

}
