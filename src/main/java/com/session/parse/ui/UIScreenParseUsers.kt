/*
 * Shows Parse.parseUsers in the screen's recycler view on a white background, titled "Users" in
 * Russian, with no search placeholder and the default text filter.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Color
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.parse.Parse

class UIScreenParseUsers(context: Context) : BaseScreen(context), IScreenFilter {

    private val listView: UISessionRequestRecycle = getUIRecycle()

    override fun getTitle(): CharSequence = "Пользователи"

    override fun getPlaceholder(): CharSequence? = null

    init {
        setBackgroundColor(Color.WHITE)
        listView.setData(Parse.parseUsers)
    }

    override fun setFilter(s: String?) {
        // The filter reaches the shown users only if getUIRecycle returns the same list held in
        // listView.
        setDefaultFilter(getUIRecycle(), s)
    }
}
