/*
 * Shows one privacy setting row as a spinner. setData puts the row's name in the hint and the
 * selected option's name in the text. A tap opens a selector over the row's "settings" entries;
 * the choice rewrites their "selected" flags and redraws the row through updateCell.
 */
package com.session.privacy.ui

import android.content.Context
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.click
import com.session.core.extensions.showSelector
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemPrivacySettingsSelector(
    context: Context
) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val spinner = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.TITLEHINTACCENT)
        click {
            val data = this@UIItemPrivacySettingsSelector.data
            val dynamic = data.getItemsArray("id", null, false, "settings", "{index}")
            // The selector lists each entry's name, unfiltered and at medium width. The callback
            // gets the chosen index, which the guard below checks against the entry list so that
            // an out-of-range index changes nothing.
            showSelector(dynamic.map { it.getString("", "name") }, context, data.getString("", "name"), filtered = false, DialogWidth.Medium) {
                if(dynamic.getOrNull(it) != null) {
                    // Mark only the chosen option as selected
                    dynamic.forEachIndexed { index, item ->
                        item.setBoolean(index == it, "selected")
                    }
                    updateCell()
                }
            }
        }
    }

    init {
        addView(spinner, LPR.createMW().margins(RealSizes.d16, RealSizes.d8, RealSizes.d16, 0).get())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        data.getString(null, "name")?.let {
            spinner.setHintText(it)
        }

        // The text comes from the first entry marked selected; if none is marked, the spinner
        // keeps the text it already had.
        data.searchItem("settings") { item, _ -> item.getBoolean(null, "selected") == true }?.getString(null, "name")?.let {
            spinner.setText(it)
        }
    }

}
