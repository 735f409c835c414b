/*
 * Builds the item list for one calendar day page: a title, then an optional row for posts with no
 * time, then one row per hour up to 23. Posts come from each ICalendarPlugin, queried with the two
 * date strings in params. Rows are created first, and then each timed post goes into the row for
 * the hour of its start, or of its end when it has no start.
 */
package com.session.calendar

import com.session.core.data.DataItemTitle
import com.session.core.interfaces.DataItemCalendarPlugin
import com.session.core.interfaces.ICalendarPlugin
import com.garraria.modules.Helpers
import com.garraria.updater.IListRequest
import java.util.ArrayList
import java.util.Calendar
import kotlin.jvm.functions.Function2

internal class PageCalendarLoader(val accessor: CalendarDateAccessor): Function2<IListRequest, Array<Any>, List<Any>> {
	override fun invoke(p1: IListRequest, params: Array<Any>): List<Any> {
		val cc = Calendar.getInstance()

		// params must hold at least two entries and both must be Strings, or this line throws.
		val dateMin = params[0] as String;
		val dateMax = params[1] as String;

		val data = ArrayList<Any>();

		val elements = ArrayList<DataItemCalendar>();

		val posts = ArrayList<DataItemCalendarPlugin>();

		Helpers.plugins(ICalendarPlugin::class.java).forEach {
			val pluginPosts = it.getData(dateMin, dateMax);
			if(pluginPosts!=null)
				posts.addAll(pluginPosts)
		}

		// Posts without any time go into a single element without an hour
		posts.forEach {
			if(it.post.calendar_date_from == null && it.post.calendar_date_to == null)
			{
				// All untimed posts share the one element whose hour is null, and that element
				// comes before the hour rows in the result.
				var dayElement = elements.firstOrNull { it -> it.hour == null }
				if (dayElement == null) {
					dayElement = DataItemCalendar(null);
					elements.add(dayElement);
				}
				dayElement.posts.add(it)
			}
		}



		// This is the starting value for the earliest hour. It is 12 when there are no posts, so
		// an empty day still shows 12:00 through 23:00. It is 24 when there are posts, so if none
		// of them has a time, no hour rows are made.
		var morning = if(posts.size > 0) 24 else 12;

		var hour = morning;

		posts.forEach {
			var startDate = it.post?.calendar_date_from;
			if (startDate == null)
				startDate = it.post?.calendar_date_to;

			if(startDate!=null)
			{
				cc.setTime(startDate);
				// Example: posts starting at 09:30 and 14:00 bring hour down to 9, which gives
				// rows 9 through 23.
				hour = Math.min(hour, cc.get(java.util.Calendar.HOUR_OF_DAY))
			}
		}


		while (hour <= 23) {
			elements.add(DataItemCalendar(hour));
			hour++;
		}


		posts.forEach {
			var startDate = it.post?.calendar_date_from;
			if (startDate == null)
				startDate = it.post?.calendar_date_to;

			if (startDate != null) {

				cc.setTime(startDate);
				val hour = cc.get(java.util.Calendar.HOUR_OF_DAY);

				// Every timed post finds a row here, because rows start at the minimum hour found
				// above.
				val dayElement = elements.firstOrNull { it -> it.hour == hour }
				if (dayElement != null)
					dayElement.posts.add(it)
			}
		}

		val dayTitle = accessor.getDayMonthDayOfWeek().format(accessor.getDate1())
		data.add(DataItemTitle(dayTitle));

		data.addAll(elements)

		return data;
	}
}
