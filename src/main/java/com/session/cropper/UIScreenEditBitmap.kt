/*
 * Acts as a plain black screen with no title or icons, which holds the crop view. It also carries
 * the marker for screens that should not resize when the keyboard opens.
 */
package com.session.cropper

import android.content.Context
import android.graphics.Color
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard

class UIScreenEditBitmap(context: Context) : BaseScreen(context), IScreenNoResizeWithKeyboard {

    override fun getTitle(): CharSequence = ""

    override fun handle(code: Int, data: Any?) {}

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    init {
        setBackgroundColor(Color.BLACK)
    }

}
