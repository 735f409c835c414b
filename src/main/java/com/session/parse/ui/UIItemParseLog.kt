package com.session.parse.ui

import android.content.Context
import com.session.core.extensions.click
import com.session.core.utils.PaintsSessia
import com.session.parse.data.DataResultLogs
import com.session.parse.dialog.AdminActionHelper
import com.garraria.updater.BaseViewItem

/**
 * One log row: the styled header and text. A tap expands or collapses it, a long tap shows it
 * whole with a share button.
 */
class UIItemParseLog(context: Context) : BaseViewItem<DataResultLogs.DataItemLog>(context) {
    init {
        PaintsSessia.SetBlack(textViewDemo, 12)
        click {
            currentDataRaw?.let {
                it.isExpanded = !it.isExpanded
                setData(it)
            }
        }
        setOnLongClickListener {
            currentDataRaw?.let { AdminActionHelper.showDataText(context, it) }
            true
        }
    }

    override fun setData(data: DataResultLogs.DataItemLog) {
        textViewDemo.maxLines = if (data.isExpanded) Int.MAX_VALUE else collapsedLines
        textViewDemo.text = data.spanned
    }

    companion object {
        private const val collapsedLines = 8
    }
}
