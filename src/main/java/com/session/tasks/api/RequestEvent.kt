/*
 * Fetches or updates one event by id and turns the cached event into a list of display items. With
 * only an id, sendSync sends a GET. With more arguments it builds a PUT body inside an "event"
 * object from the positional slots described in the block comment. The first argument keys the
 * cache, and getList reads that cache, so it needs a cached event for the same id. ArgsClose and
 * ArgsReject fill the eight slots that ArgsAll lays out, leaving unused ones null.
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.core.utils.DateFormats
import com.session.tasks.data.DataItemAudio
import com.session.tasks.data.DataItemEventPrize
import com.session.tasks.data.DataItemInstruction
import com.session.tasks.data.DataItemTitleImage
import com.session.tasks.data.DataResultEvents
import com.session.tasks.data.DescriptionItem
import com.session.tasks.data.EventPersonItem
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request
import java.util.Date

object RequestEvent : Request<DataResultEvents.DataEvent>(DataResultEvents.DataEvent::class.java, "Event"), IListRequest
{

	@JvmField val ActionCreateSubtasks = "create_subtasks"
	@JvmField val ActionClose = "close"
	@JvmField val ActionReject = "reject"

	// Keep this order, because sendSync reads each value by its position, 0 to 7.
	@JvmStatic fun ArgsAll(id: Int?, action: String, contacts: ArrayList<Int>?, close_event_type: Int?, date: Date?, comment: String?, audio: ArrayList<Int>?, useraudio: ArrayList<Int>?): Array<Any> = Request.Args(id, action, contacts, close_event_type, date, comment, audio, useraudio)
	@JvmStatic fun ArgsClose(eventId: Int?, closeType: Int?) = ArgsAll(eventId, ActionClose, null, closeType, null, null, null, null)
	@JvmStatic fun ArgsReject(eventId: Int?) = ArgsAll(eventId, ActionReject, null, null, null, null, null, null)

	override fun isSuccess(result: Request.Response<DataResultEvents.DataEvent>) = result.data.isHttpOk

	override fun getCacheType(): Int
	{
		return 2
	}

	override fun getDomainArgsCount(): Int
	{
		return 1
	}

	/*
	Параметры в виде массива данных:
	Order		Type		Name	Description
	0			(Int или null)	        Event Id
	1			(String)	action	Действие. - create_subtasks, close, reject
	2			(ArrayList<Int> или null)
							contacts	Массив контактов или null
	3			(Int или null)
							close_event_type	Тип закрытия
	4			(Date или null)
							date_from
	5			(String или null)
							comment (не отправляется)
	6			(ArrayList<Int> или null)
							audio_to_contact
	7			(ArrayList<Int> или null)
							user_audio_to_contact
	 */
	@Throws(InterruptedException::class)
	override fun sendSync(vararg args: Any?): DataResultEvents.DataEvent?
	{
		// A missing or null id becomes 0, and 0 is then used in both the URL and the cache
		// lookups.
		val eventId = get(0, *args) as Int? ?: 0
		val url = ApiUrls.Event(eventId)
		val result: DataResultEvents.DataEvent?
		if (args.size > 1)
		{
			// Any argument after the id turns the call into an update. Later set and array calls
			// add to this same "event" object.
			val json = JsonBuilder.create()
				.`object`("event")
				.set("action", get(1, *args))

			val contactsReq = get(2, *args) as ArrayList<Int>?
			val audioContacts = get<ArrayList<Int>?>(6, *args)
			val userAudioContacts = get<ArrayList<Int>?>(7, *args)
			contactsReq?.let()
			{ contacts ->
				val hasCache = hasCache(eventId)
				// When contacts are given and the cached event with this id already has subtasks,
				// the cached copy is returned and no request is sent.
				if (hasCache)
				{
					val cacheData = getCacheData(eventId)!!
					if (cacheData.id != null && cacheData.id == eventId) //Если есть подзадачи, то не обновляем
						if (cacheData.hasSubtasks())
							return getCacheData(eventId)
				}
				// Each id list becomes a JSON array, and back() closes it so the keys that follow
				// go back into the "event" object.
				json.array("contacts")
				for (contact in contacts)
					json.add(contact)
				json.back()
			}

			audioContacts?.let()
			{ contacts ->
				json.array("audio_to_contact")
				for (contact in contacts)
					json.add(contact)
				json.back()
			}
			userAudioContacts?.let()
			{ contacts ->
				json.array("user_audio_to_contact")
				for (contact in contacts)
					json.add(contact)
				json.back()
			}

			// Slot 5, the comment, is never read, so it is never part of the body.
			json.set("close_event_type", get(3, *args))
			val dateFrom = get<Date?>(4, *args)
			if (dateFrom != null)
			{
				// date_from is added only when a date is given.
				json.set("date_from", DateFormats.formatTime(dateFrom))
			}
			// The update and the plain fetch use the same URL and differ only in method and body.
			result = RequestUtil.Load<DataResultEvents.DataEvent>(RequestEvent::class.java.simpleName, DataResultEvents.DataEvent::class.java, url, EMethod.Put, json, true, null, null, Core.Token.get(), true)
		}
		else
		{
			result = RequestUtil.Load<DataResultEvents.DataEvent>(RequestEvent::class.java.simpleName, DataResultEvents.DataEvent::class.java, url, EMethod.Get, null, true, null, null, Core.Token.get(), true)
		}

		return result
	}

	// A single event is one object, so there is never another page.
	override fun hasMore(vararg args: Any?) = false

	override fun getList(vararg args: Any?): ArrayList<Any>
	{
		val list = ArrayList<Any>()

		// Throws if no event is cached for these args.
		val event = getCacheData(*args)!!
		val eventType = event.event_type

		// Without an event type the list stays empty, so even the person item is not shown.
		if (eventType == null)
			return list

		val eventTypeName = eventType.name
		val eventTypeImageUrl = eventType.background_image
		// The order of the adds is the order on screen: title image, description, space,
		// instruction, person, audio, space, prizes.
		list.add(DataItemTitleImage(eventTypeName, eventTypeImageUrl))

		event.event_type.description?.let {
			list.add(DescriptionItem(it))
		}

		list.add(DataItemSpace(RealSizes.intSize4))

		val eventType2 = event.event_type
		// The instruction appears only when both second_name and instruction are set. Its text is
		// split into lines and trailing empty lines are dropped, so "a\nb\n\n" gives ["a", "b"].
		if (eventType2.second_name != null)
			eventType2.instruction?.let()
			{ instruction ->
				val descriptionArray = instruction.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				list.add(DataItemInstruction(event.event_type.second_name, *descriptionArray))
			}

		event.person_b?.let {
			list.add(EventPersonItem(event, it))
		}

		if (event.event_type.audio_file != null)
		{
			list.add(DataItemSpace(RealSizes.intSize4))
			list.add(DataItemAudio(event.event_type.audio_file, event))
		}

		list.add(DataItemSpace(RealSizes.intSize4))

		event.event_type?.let()
		{ eventType ->

			eventType.rating_for_close?.let {
				// A rating of 0 adds no prize row, and the same rule applies to the reject rating
				// below.
				if (it != 0)
					list.add(DataItemEventPrize(ScreenUtils.getStr("for_task_complete"), it))
			}

			event.event_type.rating_for_reject?.let {
				if (it != 0)
					list.add(DataItemEventPrize(ScreenUtils.getStr("for_task_cancel"), it))
			}
		}

		return list
	}

	// Both update hooks return no extra arguments.
	override fun getDownUpdateArgs(vararg args: Any?): Array<Any?>
	{
		return Request.EmptyArgs
	}

	override fun getUpdateArgs(vararg args: Any?): Array<Any?>
	{
		return Request.EmptyArgs
	}
}
