/*
 * Tasks home screen: a request-backed list bound to RequestHome. It is refreshed on every attach
 * and in response to broadcast events. handle picks between requestUpdate, which refreshes the
 * list's data, and reloadAdapter, which rebuilds the rows. After every event, handled or not,
 * EventActions.CheckForClose runs. The companion registers the counters row view for
 * DataItemCountersNew before any list binds it.
 */
package com.session.tasks.ui

import android.content.Context
import com.session.core.Events
import com.session.core.interfaces.ILessonsHelper
import com.session.core.interfaces.IReportHelper
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.tasks.EventActions
import com.session.tasks.api.RequestEventCreate
import com.session.tasks.api.RequestEvents
import com.session.tasks.api.RequestHome
import com.session.tasks.data.DataItemCountersNew
import com.session.tasks.ui.counters.UIItemCountersNew
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

class UIScreenTasks(context: Context) : BaseScreen(context), IScreenGetUrl {
    private val listView = UISessionRequestRecycle(context)

    /**
     * Either helper may be absent. In that case its `when` branch condition evaluates to null and
     * can never equal the Int event, so the branch is skipped.
     */
    private val lessonsHelper = Helpers.get(ILessonsHelper::class.java)
    private val reportHelper = Helpers.get(IReportHelper::class.java)

    private var hasTagReportsNew = true

    init {
        setBackgroundColor(0xFFF5FAFF.toInt())

        listView.setData(RequestHome)

        addView(listView, LPR.create().get())
    }

    override fun getTitle(): CharSequence? = ScreenUtils.getStr("icon_menu_tasks")

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        listView.requestUpdate()
    }

    override fun handle(event: Int, o: Any?) {
        when (event) {
            // A newly created event changes the home data, so the list requests fresh data instead
            // of only rebuilding rows.
            RequestEventCreate.EVENT_OK -> listView.requestUpdate()
            lessonsHelper?.requestLessons?.EVENT_OK ->
                listView.reloadAdapter()
            RequestEvents.EVENT_OK ->
                listView.reloadAdapter()
            reportHelper?.requestReports?.EVENT_OK -> {
                // The adapter is reloaded only when the response's domain token matches the token
                // for the arguments the home screen uses. Reports requested elsewhere are ignored.
                val response = reportHelper.requestReports!!.getResultFromParam(o)

                val requestToken = reportHelper.requestReports!!.getDomainToken(*reportHelper.getArgsForHome())

                if (reportHelper.requestReports!!.getDomainToken(*response.args) == requestToken && hasTagReportsNew) {
                    listView.reloadAdapter()
                }
            }
            Events.eventPushUrl -> {
                val url = o as? String

                // Only pushes for report, task or post urls can change the home list. Any other
                // url, or a payload that is not a String, is ignored.
                if (url != null && (url.startsWith("/report") || url.startsWith("/task") || url.startsWith("/post")))
                    listView.requestUpdate()
            }
        }

        EventActions.CheckForClose(event, context)
    }

    override fun getInAppUrl() = "/task"

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    companion object {
        /**
         * A companion init runs once, when the class is first initialized. That happens before any
         * instance exists, so the row type is registered before the list can need it.
         */
        init {
            ListVisualizer.Register(DataItemCountersNew::class.java) { UIItemCountersNew(it) }
        }
    }
}
