/*
 * Draws a list row as the item's name in 14-point black text. The tap reads currentDataRaw, so a
 * row tapped before any data is bound does nothing.
 */
package com.session.parse.ui

import android.content.Context
import com.session.core.extensions.click
import com.session.core.toContent
import com.session.core.utils.PaintsSessia
import com.session.parse.data.DataResultParseMemberId
import com.garraria.updater.BaseViewItem

/**
 * One Parse class name; a tap opens its rows as logs.
 */
class UIItemParseMemberId(context: Context) : BaseViewItem<DataResultParseMemberId.DataParseMemberId>(context) {
    init {
        PaintsSessia.SetBlack(textViewDemo, 14)
        click {
            currentDataRaw?.let { toContent(UIScreenParseLogs.Create(context, it.name)) }
        }
    }

    override fun setData(data: DataResultParseMemberId.DataParseMemberId) {
        textViewDemo.text = data.name
    }
}
