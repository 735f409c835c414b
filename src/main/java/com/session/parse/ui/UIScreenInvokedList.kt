/*
 * A plain list screen with an OK button, configured entirely from outside. The owner fills
 * listView and sets title_, icons_ and runHandle_, and the shell reads these back through the
 * getters and handle.
 */
package com.session.parse.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.garraria.shorts.LPR

@Keep
class UIScreenInvokedList(context: Context) : BaseScreen(context) {
    var title_: String = ""
    var runHandle_: Runnable? = null
    var icons_ = arrayListOf<DataShellIcon>()

    val listView: UISessionRequestRecycle
    val button: UIButtonMigration

    init {
        listView = UISessionRequestRecycle(context)
        button = UIButtonMigration(context).apply {
            text = getStr("ok").toUpperCase()
        }
        addView(button, LPR.createMW().bottom().get())
        addView(listView, LPR.create().above(1).get())
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return icons_;
    }

    override fun getTitle(): CharSequence {
        return title_;
    }

    /**
     * The code and payload are ignored, so any handle call just runs runHandle_ if one has been
     * set.
     */
    override fun handle(code: Int, o: Any?) {
        runHandle_?.run();
    }
}
