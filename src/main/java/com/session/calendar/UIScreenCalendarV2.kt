/*
 * Shows a calendar screen: a horizontal strip of days across the top and, below it, a list of the
 * chosen day's entries grouped by hour, gathered from every ICalendarPlugin. init builds the fixed
 * day list, hands that same list to CalendarAdapter, sets up the loader for listView, and then
 * calls setPage for today. setPage is the single path for changing day: taps on a day (handle) and
 * horizontal swipes on the list both end there. It stores the day's start and end in date1/date2,
 * asks listView to reload and recenters the strip. The loader reads date1 for its title, so
 * setPage must run before any load.
 */
package com.session.calendar

import android.content.Context
import android.graphics.Bitmap
import com.session.core.data.DataItemTitle
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DataItemCalendarPlugin
import com.session.core.interfaces.ICalendarPlugin
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.ui.MyRecycleView
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.DateFormats
import com.session.core.utils.Language
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.BitmapProvider
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.shorts.LPR
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.min

internal class UIScreenCalendarV2(context: Context) : BaseScreen(context), IScreenDynamicHeader, IScreenGetUrl, BitmapProvider
{
    override fun getInAppName(): String? = null

    override fun getInAppUrl(): String = "/calendar"

    override fun canNavigateToInAppUrl(): Boolean = true

    override fun getInAppContent(): String? = null

    private var listView: UISessionRequestRecycle = getUIRecycle(this)
    private var selfChange = false
    private var recyclerDays: MyRecycleView = MyRecycleView(context)
    private val dataDays = ArrayList<CalendarDay>()
    private var adapter = CalendarAdapter()
    private var currentPage = 0
    // Start and end of the chosen day; only setPage assigns them.
    private lateinit var date1:Date
    private lateinit var date2:Date

    private val dayMonthDayOfWeek = SimpleDateFormat("dd MMMM, EEEE", Language.locale())

    private val getterCover:BitmapPaintGetter = BitmapPaintGetter(this).setResource("top_cover_calendar")

    private var swipeResolutions: DataSwipeResolutions = DataSwipeResolutions.Gallery

    override fun findBitmap(): Bitmap?
    {
        return getterCover.getBitmap()
    }

    // The offset is half of the screen width minus RealSizes.intSize60, which centers an item of
    // that width in the strip.
    private fun scrollHorizontalRecycleTo(day: Int, animate:Boolean)
    {
        recyclerDays.scrollToPositionWithOffset(day, (ScreenUtils.getW().toInt() - RealSizes.intSize60) / 2, animate)
    }

    fun setPage(page:Int)
    {
        // Any failure, such as a page outside dataDays, is logged and not rethrown.
        try
        {
            currentPage = page

            val day = dataDays[page]

            val calendar = Calendar.getInstance()
            // The range runs from 00:00:00.000 to 23:59:59.999 of the chosen day.
            calendar.set(day.year, day.month, day.day, 0, 0, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val time1 = calendar.time
            calendar.set(day.year, day.month, day.day, 23, 59, 59)
            calendar.set(Calendar.MILLISECOND, 999)
            val time2 = calendar.time

            date1 = time1
            date2 = time2

            // Both bounds are formatted, URL-encoded and handed to the loader in init, which
            // receives them as params[0] and params[1] and passes them to each plugin unchanged.
            listView.setData(RequestCalendar, URLEncoder.encode(DateFormats.formatTime(time1), "UTF-8"), URLEncoder.encode(DateFormats.formatTime(time2), "UTF-8"))
            listView.requestUpdate()

            // The strip is rebound so its rows compare against the new chosen day.
            adapter.setCurrent(day)
            adapter.notifyDataSetChanged()

            scrollHorizontalRecycleTo(page, true)
        }
        catch (e:Exception)
        {
            Logger.send("UIScreenCalendarV2", e)
        }
    }

    override fun getIcons(): ArrayList<DataShellIcon>?
    {
        val icons = ArrayList<DataShellIcon>()

        Helpers.plugins(ICalendarPlugin::class.java).forEach { plugin ->
            plugin.getIcons(this)?.let {
                icons.addAll(it)
            }
        }

        return icons
    }

    override fun getTitle(): CharSequence?
    {
        return ScreenUtils.getStr("calendar")
    }

    override fun onHeaderScroll(scroll: Int)
    {
        // Moves the day strip by the header's scroll so it follows the header.
        recyclerDays.translationY = scroll.toFloat()
    }

    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage)
    {
        // Once a dynamic header is attached, the swipe resolver set up in init returns No instead
        // of Gallery.
        swipeResolutions = DataSwipeResolutions.No
    }

    override fun handle(id: Int, data: Any?)
    {
       if (id == requestSelectDay)
       {
           selfChange = true
           // indexOf relies on CalendarDay equality to find the tapped day's page.
           setPage(dataDays.indexOf(data))
       }
    }

    init
    {
        setupIgnoreSwipeable(recyclerDays)
        recyclerDays.setBackgroundColor(0xFFFFFFFF.toInt())
        addView(recyclerDays, LPR.create(RealSizes.intSize60).get())

        listView.associatedWithCounter = "calendar_count"
        listView.setProgressViewOffset(RealSizes.intSize60)

        listView.setCustomGetListFunction { _, params ->

            val calendar = Calendar.getInstance()

            val date_from = params[0] as String
            val date_to = params[1] as String

            val posts = ArrayList<Any>()
            val hours = ArrayList<DataItemCalendar>()

            val dataHours = ArrayList<DataItemCalendarPlugin>()

            var needLoad = true

            // Any plugin returning a non-null list, even an empty one, counts as loaded. If none
            // does, the loader returns an empty list.
            Helpers.plugins(ICalendarPlugin::class.java).forEach {
                it.getData(date_from, date_to)?.let { data ->
                    dataHours.addAll(data)
                    needLoad = false
                }
            }

            if (needLoad)
                return@setCustomGetListFunction posts

            // Entries with neither a start nor an end share one bucket with a null hour. It is
            // created on first use and added before the hour rows.
            dataHours.forEach { item -> if (item.post.calendar_date_from == null && item.post.calendar_date_to == null) (hours.firstOrNull { it.hour == null } ?: DataItemCalendar(null)
                .apply {
                    hours.add(this)
                }).apply { this.posts.add(item) } }

            // With entries, the first hour row is the earliest hour of any dated entry; with no
            // entries it is 12. Example: entries at 09:30 and 14:00 give rows 9 to 23. If every
            // entry is undated, startH stays 24 and no hour rows are made.
            var startH = if (dataHours.size > 0) 24 else 12

            dataHours.forEach { item -> (item.post.calendar_date_from ?: item.post.calendar_date_to)?.let { calendar.time = it
                startH = min(startH, calendar.get(Calendar.HOUR_OF_DAY))
            } }

            for (h in startH..23)
                hours.add(DataItemCalendar(h))

            // Each dated entry goes into its hour's row, using its start time or, when that is
            // absent, its end time, read in the default time zone.
            dataHours.forEach { item -> ((item.post.calendar_date_from ?: item.post.calendar_date_to)?.let { calendar.apply{ time = it }; calendar.get(Calendar.HOUR_OF_DAY) })?.let { hour ->
                (hours.firstOrNull { it.hour == hour })?.apply {
                    this.posts.add(item)
                }
            } }

            // The spacer uses the same RealSizes.intSize60 as the strip's layout and the progress
            // offset.
            posts.add(DataItemSpace(RealSizes.intSize60))

            dayMonthDayOfWeek.format(date1).let { title ->
                posts.add(DataItemTitle(title))
            }

            posts.addAll(hours)

            posts
        }

        val calendar = Calendar.getInstance()
        val monthNow = calendar.get(Calendar.MONTH)
        val yearNow = calendar.get(Calendar.YEAR)
        val dayNow = calendar.get(Calendar.DAY_OF_MONTH)
        val current = CalendarDay(monthNow, yearNow, dayNow)

        // The day list starts on the fixed day set here, with a zero-based month index as in
        // Calendar. It then runs 365 * 20 = 7,300 consecutive days.
        var month = 6
        var year = 2016
        var day = 1

        calendar.set(year, month, day)
        var daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        for (i in 0 until 365 * 20)
        {
            dataDays.add(CalendarDay(month, year, day))

            day++

            if (day > daysCount)
            {
                month++;
                if (month > 11) { year++; month = 0; }
                calendar.set(year, month, 1)
                daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                day = 1;
            }
        }

        adapter.setData(dataDays, current)
        recyclerDays.setAdapter(adapter)

        currentPage = dataDays.indexOf(current)
        // If today falls outside the list, the strip opens on its first day.
        if (currentPage == -1)
            currentPage = 0

        scrollHorizontalRecycleTo(currentPage, false)

        listView.setupSwipeable({
            finger -> run {
                var page = currentPage + finger

                // Swipes wrap at the ends: from the last index, +1 gives 0, and from 0, -1 gives
                // the last index (7,299).
                if (page == dataDays.size)
                    page = 0
                else if (page == -1)
                    page = dataDays.size - 1

                SwipeController.animateOneView(listView,finger)
                {
                    setPage(page)
                }

                true
            }
        }) {
            // Read on each swipe, so the change made in onInitHeader takes effect from then on.
            _,_ -> swipeResolutions
        }

        setPage(currentPage)
    }

    companion object {
        internal val eventSelectDay = EventsUtils.Id("UICalendar2EventSelectDay")
        internal val requestSelectDay = EventsUtils.Id("UICalendar2RequestSelectDay")
    }
}
