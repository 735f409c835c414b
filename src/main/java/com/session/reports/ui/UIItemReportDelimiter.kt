/*
 * Draws a coloured spacer row whose height and background come from the item's value and
 * backgroundColor fields.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.getDp
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.UIItemSpace
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemReportDelimiter(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    val ui = UIItemSpace(context)

    init {
        addView(ui, LPR.createMW().get())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // value is converted with getDp, any exception while parsing backgroundColor falls back to
        // white, and the item id is passed on unchanged.
        ui.setData(0, DataItemSpace(data.id, data.getInteger(4, "value").toInt().getDp(), try {
            Color.parseColor(data.getString("", "backgroundColor"))
        } catch (th: Throwable) {
            null
        } ?: Color.WHITE))
    }
}
