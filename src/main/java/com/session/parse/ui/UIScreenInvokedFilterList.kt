/*
 * A filterable list screen whose title, icons, placeholder, button action and filter are all
 * supplied from outside through public fields. The owner fills listView and sets title_, icons_,
 * runHandle_ and operationFilter, and the shell then reads them back through the getters,
 * setFilter and handle.
 */
package com.session.parse.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.utils.InvokedOperation
import com.garraria.shorts.LPR

@Keep
class UIScreenInvokedFilterList(context: Context) : BaseScreen(context), IScreenFilter {
    var title_: String = ""
    var runHandle_: Runnable? = null
    var operationFilter: InvokedOperation? = null
    var icons_ = arrayListOf<DataShellIcon>()

    val listView: UISessionRequestRecycle
    val button: UIButtonMigration

    /**
     * Defaults to the localized search label, and owners may overwrite it before the shell reads
     * getPlaceholder.
     */
    var searchPlaceholder=getStr("search");

    init {
        listView = UISessionRequestRecycle(context)
        button = UIButtonMigration(context).apply {
            text = getStr("ok").toUpperCase()
        }
        addView(button, LPR.createMW().bottom().get())
        addView(listView, LPR.create().above(1).get())
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return icons_
    }

    override fun getPlaceholder(): CharSequence {
        return searchPlaceholder;
    }

    override fun getTitle(): CharSequence {
        return title_
    }

    /**
     * A null query clears filtering. Any other query installs a predicate that hands the list's
     * arguments to operationFilter, so with no operationFilter set every item stays visible.
     */
    override fun setFilter(s: String?) {
        if (s == null)
            listView.setFilter(null);
        else
            listView.setFilter { o1, o2 ->
                // Items stay visible unless the operation returns false
                (operationFilter?.run(o1, o2) as? Boolean) ?: true
            }
    }

    /**
     * Every code and payload triggers the same runHandle_ callback, and nothing happens if it is
     * unset.
     */
    override fun handle(code: Int, o: Any?) {
        runHandle_?.run()
    }
}
