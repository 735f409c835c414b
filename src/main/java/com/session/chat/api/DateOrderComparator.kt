/*
 * Orders DataItemDynamic items by the date ChatHelper.pleaseGiveMeSomeDate returns, earliest first
 * unless descending is set.
 */
package com.session.chat.api

import com.session.chat.ChatHelper
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * Сравнивает элементы по дате, при descending в обратном порядке
 */
class DateOrderComparator(private var descending: Boolean) : Comparator<DataItemDynamic>
{
	override fun compare(o1: DataItemDynamic, o2: DataItemDynamic): Int
	{
		// The sign flips the order: if the dates compare as -1, ascending returns -1 and
		// descending returns 1.
		val sign = if (!descending) 1 else -1
		return sign * ChatHelper.pleaseGiveMeSomeDate(o1).compareTo(ChatHelper.pleaseGiveMeSomeDate(o2))
	}
}
