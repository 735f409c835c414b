/*
 * Feeds the horizontal day strip. Each row is a UIItemDay bound to one CalendarDay plus the
 * currently chosen day, so the view can compare the two.
 */
package com.session.calendar

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CalendarAdapter : RecyclerView.Adapter<DayViewHolder>()
{
    private var list = ArrayList<CalendarDay>()
    /**
     * Must be set through setData or setCurrent before any row binds.
     */
    private lateinit var current:CalendarDay

    override fun getItemCount(): Int {
       return list.size
    }

    internal fun setCurrent(current: CalendarDay)
    {
        this.current = current
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    internal fun setData(cs: java.util.ArrayList<CalendarDay>, current: CalendarDay) {
        list = cs;
        this.current = current
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
       holder.setData(list[position % (list.size)], current)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        return DayViewHolder(UIItemDay(parent.context))
    }
}
