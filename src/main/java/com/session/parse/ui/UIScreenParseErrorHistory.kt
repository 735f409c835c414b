/*
 * Shows Parse.parseErrorHistory in a filterable list and pushes UIScreenParseErrorHistoryDetail
 * for the tapped report. Its in-app url, /admin/crashes, is the path that
 * ParseErrorAlarmReceiver's notification passes on. If construction throws, Create logs the
 * exception and returns UIScreenError.
 */
package com.session.parse.ui

import android.content.Context
import android.view.View
import com.session.core.toContent
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.parse.Parse
import com.garraria.Logger
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

/**
 * The crash reports (ErrorHistory), newest first and paged; a tap opens the whole report.
 */
class UIScreenParseErrorHistory(context: Context) : BaseScreen(context), IScreenFilter {

    private val listView: UISessionRequestRecycle = getUIRecycle()

    init {
        listView.setData(Parse.parseErrorHistory)
        // Items that are not DataItemDynamic are ignored on tap.
        listView.setOnItemClick { _, _, item ->
            (item as? DataResultDynamic.DataItemDynamic)?.let {
                toContent(UIScreenParseErrorHistoryDetail.Create(context, it))
            }
        }
    }

    override fun getTitle(): CharSequence = "Ошибки"

    override fun getInAppUrl(): String = "/admin/crashes"

    override fun getPlaceholder(): CharSequence? = null

    override fun setFilter(s: String?) {
        setDefaultFilter(listView, s)
    }

    companion object {
        /**
         * The companion's init runs once, when the class is loaded, and so before any screen binds
         * the list. It registers UIItemParseError as the row view for the request's subtype.
         */
        init {
            ListVisualizer.Register(Parse.parseErrorHistory.subtype) { context -> UIItemParseError(context) }
        }

        fun Create(context: Context): View {
            return try {
                UIScreenParseErrorHistory(context)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }
}
