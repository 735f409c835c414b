/*
 * List row button that shows the bound DataItemButton's value, or an empty string when that value
 * is null. Clicks go to the item's listener when one is set; the listener is reached through the
 * lateinit data, so setData must run first.
 */
package com.session.account.ui

import android.content.Context
import com.session.account.data.DataItemButton
import com.session.core.extensions.click
import com.session.core.ui.shell.nav.UIButtonMigration
import com.garraria.updater.ListVisualizer

class UIItemButton(context: Context) : UIButtonMigration(context), ListVisualizer.ListItemView<DataItemButton> {
    private lateinit var data: DataItemButton
    override fun setData(position: Int, data: DataItemButton) {
        this.data = data
        setText(data.value ?: "")
    }

    init {
        click {
            data.listener?.onClick(view)
        }
    }
}
