/*
 * Shows the rows of the Parse class named by table through one RequestLogs instance shared by
 * every screen. Each screen passes its table to the request as the argument. The title is the
 * table name itself, and Create falls back to UIScreenError after logging a failed construction.
 */
package com.session.parse.ui

import android.content.Context
import android.view.View
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.parse.api.RequestLogs
import com.garraria.Logger

/**
 * The log rows of one Parse class (a member's log table, InvokeIOSLog, ...), newest first.
 */
class UIScreenParseLogs private constructor(context: Context, private val table: String) : BaseScreen(context), IScreenFilter {

    private val listView: UISessionRequestRecycle = getUIRecycle()

    init {
        listView.setData(request, table)
    }

    override fun getTitle(): CharSequence = table

    override fun getPlaceholder(): CharSequence? = null

    override fun setFilter(s: String?) {
        setDefaultFilter(listView, s)
    }

    companion object {
        /**
         * The request is built on first use and reused afterwards, so screens for different tables
         * differ only in the argument they give setData.
         */
        private val request by lazy { RequestLogs() }

        fun Create(context: Context, table: String): View {
            return try {
                UIScreenParseLogs(context, table)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }
}
