/*
 * Calendar plugin contract. requestData returns a coroutine Job for a string date range, and
 * getData returns items for that range or null. getIcons supplies optional shell icons for a
 * screen.
 */
package com.session.core.interfaces

import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import kotlinx.coroutines.Job

interface ICalendarPlugin {
    fun requestData(dateMin: String, dateMax: String): Job
    fun getData(dateMin: String, dateMax: String): List<DataItemCalendarPlugin>?
    fun getIcons(screen: BaseScreen): List<DataShellIcon>?
}
