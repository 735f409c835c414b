/*
 * Shows one basket message as a white row whose text is styled at size 15, coloured by the
 * message's type.
 */
package com.session.market.ui.store.main.basket

import android.content.Context
import android.graphics.Color
import com.session.core.utils.PaintsSessia
import com.session.market.data.DataItemBasketMessage
import com.garraria.CharsStyler
import com.garraria.updater.BaseViewItem

class UIItemBasketMessage(context: Context) : BaseViewItem<DataItemBasketMessage>(context) {

    init {
        setBackgroundColor(Color.WHITE)
        PaintsSessia.SetBlack(textViewDemo, 15)
    }

    override fun setData(data: DataItemBasketMessage) {
        // Type strings must match exactly, so any unlisted value, including a differently cased
        // one, falls back to black.
        val color = when (data.type) {
            "error" -> 0xFFD55745.toInt()
            "warning" -> 0xFFED969B.toInt()
            "notice" -> 0xFF341C6B.toInt()
            else -> Color.BLACK
        }
        textViewDemo.text = CharsStyler.simple(data.text, 15, color)
    }
}
