/*
 * Builds the home screen list from the caches of other requests and, when synced, triggers those
 * requests instead of fetching data itself. sendSync sends reports inline with the home args,
 * sends lessons when the v2 lessons tag is off, then sends events, and sends the profile if it
 * lacks a member id. It returns a fixed 200 response. getList reads the caches: report counters
 * first. If there are started open events or cached lessons, a centred schedule title follows with
 * events and lessons interleaved; otherwise a counters item is added when some cache exists.
 */
package com.session.tasks.api

import com.session.core.api.getRequestProfile
import com.session.core.data.DataItemTitleCenter
import com.session.core.interfaces.ILessonsHelper
import com.session.core.interfaces.IReportHelper
import com.session.core.utils.Tags
import com.session.tasks.data.CountersItem
import com.session.tasks.data.DataItemCountersNew
import com.session.tasks.data.DataResultEvents
import com.garraria.ScreenUtils
import com.garraria.TimeUtils
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import java.util.Locale
import kotlin.math.max

object RequestHome: Request<ResponceData>(ResponceData::class.java,"Home2"),
    IListRequest {
    /**
     * Resolved once on first use and nullable, so each use begins with a safe call before the
     * later !! access.
     */
    private val lessonsHelper: ILessonsHelper? by lazy {
        Helpers.get(ILessonsHelper::class.java)
    }

    private val reportHelper: IReportHelper? by lazy {
        Helpers.get(IReportHelper::class.java)
    }

    override fun hasMore(vararg args: Any): Boolean {
        return false
    }

    override fun getUpdateArgs(vararg args: Any): Array<Any> {
       return EmptyArgs
    }

    override fun getDownUpdateArgs(vararg args: Any): Array<Any>? {
        return null
    }

    override fun getList(vararg args: Any): ArrayList<Any> {
        val result = arrayListOf<Any>()
        var counters: ArrayList<*> = ArrayList<Any>()

        reportHelper?.requestReports?.let { requestReports ->
            counters = (requestReports as? IListRequest)?.getList(*reportHelper!!.getArgsForHome()) ?: ArrayList<Any>()
        }

        // Set only when a counters block was added, and passed to the fallback CountersItem below.
        var flyCounters = false
        if(counters.size > 0){
            val items = DataItemCountersNew()
            items.items = ArrayList<DataResultDynamic.DataItemDynamic>()
            // Only DataItemDynamic entries become counters; other report items are dropped, and an
            // all-other list adds nothing.
            counters.forEach {
                if(it is DataResultDynamic.DataItemDynamic){
                    (items.items as java.util.ArrayList<DataResultDynamic.DataItemDynamic>).add(it)
                }
            }

            if(items.items.size > 0){
                result.add(items)
                flyCounters = true
            }
        }


        var showSchedule = false
        var hasLessonsCache = false
        var lessons : List<Any> = emptyList()
        // Lessons are read only when the v2 lessons tag is off and their request has a cache; an
        // empty lesson list still counts as cached but does not show the schedule.
        if(!Tags.TAG_SHOW_LESSONS_V2.get()) {
            lessonsHelper?.requestLessons?.takeIf { it.hasCache() }?.let {
                hasLessonsCache = true
                lessons = lessonsHelper!!.homeLessonsList
                showSchedule = lessons.isNotEmpty()
            }
        }

        // true when events or lessons have cached data
        var hasCache = true
        val events = ArrayList<DataResultEvents.DataEvent>()

        val eventsList = RequestEvents.getCacheData()?.events
        if (eventsList != null) {
            val now = TimeUtils.getNow()
            eventsList.forEach {eventItem ->
                if(eventItem.is_open !=null && eventItem.is_open!!){
                    val date = eventItem.start_date
                    if(date == null || date.before(now)){
                        events.add(eventItem)
                        showSchedule = true
                    }
                }
            }
        } else {
            // Without an events cache, the fallback CountersItem depends on lessons having been
            // cached.
            hasCache = hasLessonsCache
        }

        if(showSchedule) {
            var title = ScreenUtils.getStr("your_schedule").uppercase(Locale.getDefault())
            result.add(DataItemTitleCenter(title))

            val maxEvents = events.size
            val maxLessons = lessons.size
            // For example, 3 events and 1 lesson give event0, lesson0, event1, event2.
            val max = max(events.size, lessons.size)

            // interleave events and lessons
            if(max > 0){
                var i = 0
                while(i < max) {
                    if (i < maxEvents) {
                        result.add(events[i])
                    }
                    if (i < maxLessons) {
                        result.add(lessons[i])
                    }
                    i++
                }
            }
        }else if(hasCache) {
            // Reached when nothing is scheduled.
            result.add(CountersItem(flyCounters))
        }

        return result
    }

    override fun sendSync(vararg args: Any): ResponceData? {
        // Read before the sends, so the profile is requested only if it had no member id at the
        // start.
        val hasProfile = getRequestProfile().hasMemberId()

        // These are the same home args getList later passes to the reports list.
        reportHelper?.requestReports?.let { requestReports ->
            requestReports.SendInline(*reportHelper!!.getArgsForHome())
        }

        if(!Tags.TAG_SHOW_LESSONS_V2.get()) {
            lessonsHelper?.requestLessons?.Send()
        }

        RequestEvents.Send()

        if (!hasProfile) {
            getRequestProfile().Send()
        }

        // The response carries no data, because getList builds everything from the other requests'
        // caches.
        val data = ResponceData()
        data.code_raw = 200
        data.body = "{}"
        return  data
    }
}
