/*
 * Holds one calendar row for an hour and the plugin posts placed in it.
 */
package com.session.calendar

import com.session.core.interfaces.DataItemCalendarPlugin
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemCalendar::class)
class DataItemCalendar(
    val hour: Int?,
) : IListRequest.IdentifiedItem {
    /**
     * The id changes when posts switch between empty and non-empty, while the modify id follows
     * the posts' post values.
     */
    override fun getId()
        = ArgumentHasher.Get("UIPageCalendar.DataItemCalendar", hour, posts.isEmpty())
    override fun getModifyId()
        = ArgumentHasher.Get(posts.map {  it.post })

    val posts = arrayListOf<DataItemCalendarPlugin>()
}
