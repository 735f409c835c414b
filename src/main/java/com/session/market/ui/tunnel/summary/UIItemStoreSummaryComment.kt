/*
 * Provides a list row with a multi-line text editor for the comment of a summary data item. Each
 * text change writes straight into the bound item's comment and reports the change. setData copies
 * the item's comment into the editor.
 */
package com.session.market.ui.tunnel.summary

import android.content.Context
import android.view.Gravity
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.market.data.DataItemStoreSummaryComment
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemStoreSummaryComment(context: Context) : BaseViewItem<DataItemStoreSummaryComment>(context) {
    val uiEditor = UIEditor(context).apply {
        setHintText(getStr("market_summary_comment_hint"))
        setupAccentColors()
        setPadding(RealSizes.intSize5, RealSizes.intSize16, RealSizes.intSize5, RealSizes.intSize16)
        gravity = Gravity.LEFT or Gravity.TOP
        setSingleLine(false)

        // Keeps the item's comment in step with every keystroke and then signals that the data
        // changed.
        addTextWatcher {
            data.comment = it.toString()
            applyChangedData()
        }
    }

    init {
        // -0x1 is opaque white in ARGB.
        setBackgroundColor(-0x1)
        addView(uiEditor, LPR.createMW().margins(RealSizes.intSize16, RealSizes.intSize5, RealSizes.intSize16).get())
    }

    override fun setData(data: DataItemStoreSummaryComment) {
        uiEditor.setText(data.comment)
    }
}
