/*
 * Creates an event with a POST and builds the body from up to three positional arguments. When the
 * response is HTTP-OK, it stores the returned event in RequestEvent's cache storage under the new
 * event id. Because isNeedSave returns false, this request keeps no copy in its own cache.
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.tasks.data.DataResultEvents
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request

object RequestEventCreate : Request<DataResultEvents.DataEvent>(DataResultEvents.DataEvent::class.java, "EventCreate")
{
	override fun isSuccess(result: Request.Response<DataResultEvents.DataEvent>) = result.data.isHttpOk

	override fun getCacheType(): Int
	{
		return 1
	}

	override fun isNeedSave(vararg args: Any?): Boolean
	{
		return false
	}

	// args:
	//  0 - event type Id
	//  1 - contactB (person_b)
	//  2 - ArrayList<Int> контакты (person_c)
	@Throws(InterruptedException::class)
	public override fun sendSync(vararg args: Any?): DataResultEvents.DataEvent?
	{
		val url = ApiUrls.Events()
		val json = JsonBuilder.create().`object`("event")
			.set("event_type", args[0])
		// person_b is sent as an object with a single contact field, and only when slot 1 is
		// non-null.
		if (args.size > 1 && args[1] != null)
			json.`object`("person_b").set("contact", get(1, *args)).back()

		// Another contacts
		if (args.size > 2 && args[2] != null)
		{
			json.array("person_c")
			// Slot 2 must be an ArrayList<Int>; any other type throws ClassCastException here.
			for (c in args[2] as ArrayList<Int>)
				json.add(c)
			json.back()
		}

		val event = RequestUtil.Load<DataResultEvents.DataEvent>(RequestEventCreate::class.java.simpleName, DataResultEvents.DataEvent::class.java, url, EMethod.Post, json, false, null, null, Core.Token.get(), true)
		if (event != null && event.isHttpOk)
		{
			val newCache = RequestEvent.getCacheStorage(event.id)
			newCache?.save(event)
		}
		return event
	}
}
