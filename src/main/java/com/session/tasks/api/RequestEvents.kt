/*
 * Loads the user's event list and offers the cached events as a flat list. isSuccess runs Validate
 * on each response before it checks the HTTP status. Validate fills in a missing events list, a
 * missing event type, id and type name, and turns relative image names into full URLs.
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.tasks.data.DataResultEvents
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestEvents : Request<DataResultEvents>(DataResultEvents::class.java, "Events"), IListRequest
{
	fun Validate(data: DataResultEvents)
	{
		if (data.events == null)
			data.events = ArrayList()
		for (event in data.events)
		{
			if (event.event_type == null)
				event.event_type = DataResultEvents.DataEventType()
			if (event.id == null)
				// An event without an id gets its hashCode as its id, and that value need not be
				// unique.
				event.id = event.hashCode()
			val eventType = event.event_type
			if (eventType.name == null)
				eventType.name = ""

			eventType.background_image?.let()
			{
				// A value that starts with "http" is kept as it is. Any other value is prefixed,
				// so "a.png" becomes DomainOnly() + "/img/upload/event_type/a.png".
				if (!it.startsWith("http"))
					event.event_type.background_image = ApiUrls.DomainOnly() + "/img/upload/event_type/" + event.event_type.background_image

			}
			eventType.icon?.let()
			{
				if (!it.startsWith("http"))
					event.event_type.icon = ApiUrls.DomainOnly() + "/img/upload/event_type/" + event.event_type.icon
			}
		}
	}

	override fun isSuccess(result: Request.Response<DataResultEvents>): Boolean
	{
		Validate(result.data)
		return result.data.isHttpOk
	}

	override fun getCacheType(): Int
	{
		return 1
	}

	override fun sendSync(vararg args: Any?): DataResultEvents?
	{
		// As in RequestEventTypes, the bare array is wrapped so that it becomes the "events"
		// field.
		val url = ApiUrls.Events(true)
		// The server returns a bare array, wrap it into an object
		return RequestUtil.Load<DataResultEvents>(RequestEvents::class.java.simpleName, DataResultEvents::class.java, url, EMethod.Get, null, true, { old -> "{ \"events\":$old}" }, null, Core.Token.get(), false)
	}

	override fun getList(vararg args: Any?): ArrayList<*>
	{
		val list = ArrayList<Any>()
		// The result is empty when nothing is cached or when the cached events list is null.
		val cacheData = getCacheData()

		if (cacheData != null)
		{
			val events = cacheData.events
			if (events != null)
				list.addAll(events)
		}

		return list
	}

	override fun hasMore(vararg args: Any?) = false

	override fun getDownUpdateArgs(vararg args: Any?): Array<Any?>
	{
		return Request.EmptyArgs
	}

	override fun getUpdateArgs(vararg args: Any?): Array<Any?>
	{
		return Request.EmptyArgs
	}
}
