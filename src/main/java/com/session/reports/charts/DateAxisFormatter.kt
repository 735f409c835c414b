/*
 * Turns chart x values into date labels by looking each value up in the shared x-to-date map.
 * Values missing from the map get an empty label. For the "month" group a label is just the month.
 * For other groups a label is the day, and the first label requested for each month also gets the
 * month name on a second line. Which label that is depends on the order of calls, because listM
 * and listDM persist across redraws.
 */
package com.session.reports.charts

import com.session.core.extensions.withMaxLength
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import com.session.core.utils.Language
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class DateAxisFormatter(val group: String, private val dataMap: HashMap<Float, Date>): ValueFormatter() {
    val formatterD = SimpleDateFormat("d", Locale.getDefault())
    companion object {
        private val formatterM = SimpleDateFormat("LLL", Locale.getDefault())

        fun getMonth(date: Date): String{
            // Date.month is zero-based, so one is added. For example, March with the "vn" language
            // code gives "th3".
            return if(Language.code() == "vn") "th${date.month + 1}" else trimMonth(formatterM.format(date))
        }

        fun trimMonth(str: String): String{
            return str.replace("", "").withMaxLength(3)
        }
    }
    val listM = ArrayList<String>()
    val listDM = ArrayList<String>()

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // The lookup needs an exact float match. Axis steps of 1 line up with the whole-number x
        // values BarChartView stores.
        val date = dataMap[value]
        date?.let{
            return if(group == "month")
                getMonth(date)
            else{
                val day = formatterD.format(date)
                val month = getMonth(date)
                val dayM = "${day}\n$month"
                // only the first label of each month carries the month name
                if (!listM.contains(month)){
                    listM.add(month)
                    listDM.add(dayM)
                }
                return if(listDM.contains(dayM)) dayM
                else day
            }
        }
        return ""
    }
}
