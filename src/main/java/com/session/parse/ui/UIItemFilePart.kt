/*
 * A list item view showing a FilePathKey's string in black size-14 text, with no line limit, so
 * long paths are never cut short.
 */
package com.session.parse.ui

import android.content.Context
import com.session.core.utils.PaintsSessia
import com.garraria.updater.BaseViewItem

class UIItemFilePart(context: Context) : BaseViewItem<FilePathKey>(context) {
    init {
        PaintsSessia.SetBlack(textViewDemo, 14)
        textViewDemo.setMaxLines(Int.MAX_VALUE)
    }

    override fun setData(data: FilePathKey) {
        textViewDemo.setText(data.string)
    }
}
