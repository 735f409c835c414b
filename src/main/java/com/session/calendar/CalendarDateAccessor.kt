package com.session.calendar

import android.content.Context
import android.widget.RelativeLayout
import com.session.core.utils.Language
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Only subclasses can construct this. It passes their Context on to RelativeLayout.
 */
open class CalendarDateAccessor protected constructor(context: Context)
    : RelativeLayout(context)
{
    // The day title format and the first date of the shown range, as PageCalendarLoader reads
    // them for the day title.
    private val dayMonthDayOfWeekFormat = SimpleDateFormat("dd MMMM, EEEE", Language.locale())
    private var date1Value = Date()

    fun getDayMonthDayOfWeek(): SimpleDateFormat = dayMonthDayOfWeekFormat

    fun getDate1(): Date = date1Value
}
