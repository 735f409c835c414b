/*
 * Supplies calendar entries from events. requestData starts an asynchronous events request for a
 * date interval, and getData turns the cached result for the same two dates into calendar items.
 * Each item wraps the event and a shared opener that starts its task.
 */
package com.session.tasks.api

import androidx.annotation.Keep
import com.session.core.data.DataPost
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.DataItemCalendarPlugin
import com.session.core.interfaces.ICalendarPlugin
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.tasks.EventActions
import com.session.tasks.data.DataResultEvents
import kotlinx.coroutines.Job

@Keep
class EventsCalendarPlugin: ICalendarPlugin
{
    // Data that is not an event is ignored, so opening any other item does nothing.
    private val opener: (UINavShell, Any) -> Unit = {
        shell, data ->
        (data as? DataResultEvents.DataEvent)?.let{ EventActions.StartTask(shell.context,it) }
    }

    override fun getData(date1: String, date2: String): List<DataItemCalendarPlugin>?
    {
        // Returns null when nothing is cached for these dates or the result has no event list; an
        // empty event list gives an empty list, not null.
        RequestEventsByInterval.getCacheData(*RequestEventsByInterval.Args(date1,date2))?.run {
            this.events?.let{
                val list = ArrayList<DataItemCalendarPlugin>()
                it.forEach {
                    event ->
                    list.add(DataItemCalendarPlugin(
                        DataPost().also{
                            it.id = event.id
                            it.calendar_date_from = event.start_date
                            it.calendar_date_to = event.finish_date
                            // An event without a type gets an empty title.
                            it.title = event.event_type?.name ?: ""
                            it.date_published = event.event_date
                        },event,opener))
                }
                return list
            }
        }
        return null
    }

    override fun requestData(date1: String, date2: String): Job = RequestEventsByInterval.sendAsync(*RequestEventsByInterval.Args(date1,date2))
    override fun getIcons(screen: BaseScreen): List<DataShellIcon>? = null
}
