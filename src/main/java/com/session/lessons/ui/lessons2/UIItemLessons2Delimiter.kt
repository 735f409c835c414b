/*
 * Spacer row whose height comes from the item's value, default 4, converted with getDp, and whose
 * color comes from backgroundColor.
 */
package com.session.lessons.ui.lessons2

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.getDp
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.UIItemSpace
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemLessons2Delimiter(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    /**
     * Wrapped space view that draws the gap; this row only forwards data to it.
     */
    val ui = UIItemSpace(context)

    init {
        this.addView(ui, LPR.createMW().get())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // an unparsable background color falls back to white
        ui.setData(0, DataItemSpace(data.id, data.getInteger(4, "value").getDp(), try { Color.parseColor(data.getString("","backgroundColor")) } catch (t:Throwable){ null } ?: Color.WHITE))
    }
}
