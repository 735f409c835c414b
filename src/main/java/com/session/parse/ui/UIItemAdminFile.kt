/*
 * A list item view that shows a file entry as styled text. It shows the name and an optional
 * setting name after a dash, then the size and the last-modified value on separate lines. The
 * companion registers a factory under the subtype key when it is first initialised.
 */
package com.session.parse.ui

import android.content.Context
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.core.utils.medium
import com.garraria.chars
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.string

class UIItemAdminFile(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    init {
        PaintsSessia.SetBlack(textViewDemo, 14)
        setExcludeKeyboardCloser(true)
    }

    override fun setData(data: DataItemDynamic) {
        textViewDemo.setText(
            medium(chars())
                .text(data.string("name"))
                .text(data.string("setting", "name")?.let { " - $it" })
                .line()
                .typeface(null)
                .text(FormatHelper.getPrice(data.getLong(0, "size"))).text(" bytes")
                .line().text(data.string("lastModified"))
        )
    }

    companion object {
        val subtype = "SubtypeUIItemAdminFile"

        init {
            ListVisualizer.Register(subtype) { context: Context -> UIItemAdminFile(context) }
        }
    }
}
