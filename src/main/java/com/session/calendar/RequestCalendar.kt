/*
 * Runs a calendar request that takes two date strings and asks every ICalendarPlugin for data over
 * that range in parallel. The plugin list is looked up once in Send or SendInline and then kept;
 * sendSync uses it or looks it up itself. The list hooks report an empty list and no more pages,
 * and results are not saved.
 */
package com.session.calendar

import com.session.core.interfaces.ICalendarPlugin
import com.garraria.modules.Helpers
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking

object RequestCalendar : Request<DataResultCalendar>(DataResultCalendar::class.java, "Calendar"), IListRequest {
    override fun getList(vararg args: Any?): ArrayList<*> {
        return ArrayList<Any>()
    }

    override fun getUpdateArgs(vararg args: Any?) = Args(*args)

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> {
        return arrayOf()
    }

    override fun hasMore(vararg args: Any?) = false

    override fun getCacheType(): Int {
        return 2
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return false
    }

    override fun getDomainArgsCount() = 2

    private var plugins: List<ICalendarPlugin>? = null

    override fun Send(vararg args: Any?): Int {
        plugins = plugins ?: Helpers.plugins(ICalendarPlugin::class.java)

        return super<Request>.Send(*args)
    }

    override fun SendInline(vararg args: Any?): Request.Response<DataResultCalendar> {
        plugins = plugins ?: Helpers.plugins(ICalendarPlugin::class.java)

        return super<Request>.SendInline(*args)
    }

    override fun sendSync(vararg args: Any?): DataResultCalendar? {
        // The first two arguments must be Strings, or the cast throws.
        val date1 = get(0, *args) as String
        val date2 = get(1, *args) as String
        val result = DataResultCalendar()

        val plugins = this.plugins ?: Helpers.plugins(ICalendarPlugin::class.java)
        // запускаем параллельно все получения данных по плагинам
        runBlocking(Dispatchers.IO) {
            plugins.map {
                it.requestData(date1, date2)
            }.joinAll()
        }

        return result
    }
}
