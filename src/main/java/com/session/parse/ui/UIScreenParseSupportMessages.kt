/*
 * Builds a screen listing support messages from Parse.parseSupportMessages in a recycler view,
 * with a title, a search placeholder and a text filter. The companion object registers
 * SupportMessageItemView as the row for DataParseSupportMessage when the class is first loaded,
 * and Create falls back to an error view, after logging, if construction throws. The list is asked
 * to update each time the screen is attached to a window.
 */
package com.session.parse.ui

import android.content.Context
import android.view.View
import com.session.core.extensions.getStr
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.parse.Parse
import com.session.parse.api.DataParseSupportMessage
import com.garraria.Logger
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer
import java.util.ArrayList

class UIScreenParseSupportMessages private constructor(context: Context) : BaseScreen(context), IScreenFilter {

    override fun getIcons(): ArrayList<DataShellIcon>? =
        null

    override fun handle(code: Int, value: Any?) {
    }

    override fun getTitle(): CharSequence =
        getStr("support")

    override fun getPlaceholder(): CharSequence =
        getStr("search")

    val listView = UISessionRequestRecycle(context)

    companion object {
        // Registration runs when the companion is initialised, before any instance exists, so the
        // row mapping is in place by the time the list receives its data.
        init {
            ListVisualizer.Register(DataParseSupportMessage::class.java) {
                context1 -> SupportMessageItemView(context1)
            }
        }

        // The constructor is private, so callers go through Create and get either this screen or a
        // UIScreenError.
        fun Create(context: Context): View {
            try {
                return UIScreenParseSupportMessages(context)
            } catch (ex: Exception) {
                Logger.send(ex)
            }
            return UIScreenError(context)
        }
    }

    init {
        listView.setData(Parse.parseSupportMessages)
        addView(listView, LPR.create().get())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Updating on every attach, not only the first, lets the list update again whenever the
        // screen is shown anew.
        listView.requestUpdate()
    }

    override fun setFilter(s: String?) {
        setDefaultFilter(listView, s)
    }
}
