/*
 * Shows one plain basket text row on white, styled through PaintsSessia.SetBlack at size 18. Each
 * bind sets the data's text as is.
 */
package com.session.market.ui.store.main.basket

import android.content.Context
import android.graphics.Color
import com.session.core.utils.PaintsSessia
import com.session.market.data.DataItemBasketText
import com.garraria.updater.BaseViewItem

class UIItemBasketText(context: Context) : BaseViewItem<DataItemBasketText>(context) {

    init {
        setBackgroundColor(Color.WHITE)
        PaintsSessia.SetBlack(textViewDemo, 18)
    }

    override fun setData(data: DataItemBasketText) {
        textViewDemo.text = data.text
    }
}
