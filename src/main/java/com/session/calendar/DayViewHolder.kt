/*
 * Holds one UIItemDay and forwards each bind's day and chosen day to it.
 */
package com.session.calendar

import androidx.recyclerview.widget.RecyclerView

class DayViewHolder(private val view: UIItemDay) : RecyclerView.ViewHolder(view)
{
    fun setData(c: CalendarDay, current: CalendarDay)
    {
        view.setData(c , current)
    }
}
