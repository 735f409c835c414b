/*
 * Fetches the conversation list by GET and turns each "items" entry into either a channel or a
 * user talk, with the channel taking precedence. sendSync maps a 404 to an empty 200 result and
 * sorts the items in descending date order. createList then reads the cached data, sets subtype
 * and id on each item, and sorts again by last message publish date. The two counter updaters set
 * up in init read new_count from the channel_member or active_talk part of an entry.
 */
package com.session.chat.api

import com.session.chat.ChatHelper
import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.counters
import com.garraria.ArgumentHasher
import com.garraria.jsonobj.JSONArray
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import com.garraria.updater.getLastErrorString
import com.garraria.updater.int_
import com.garraria.updater.string

object RequestChatConversationList : RequestDynamic(), IListRequest
{
	init
	{
		setArrayName("items", true)

		counters.setupSubsetCountersUpdater(this, //To Do проверить данный метод INT
			{
				it.int_("channel_member", "channel", "id")?.let { ICountersHelper.getChatCountChannel(it.toInt()) }
			},
			{
				it.int_("channel_member", "new_count")
			})

		counters.setupSubsetCountersUpdater(this, //To Do проверить данный метод INT
			{
				ChatHelper.getUser(it)?.int_("id")?.let { ICountersHelper.getChatCountActiveTalk(it.toInt()) }
			},
			{
				it.int_("active_talk", "new_count")
			})
	}

	val SubtypeChannel: String = "RequestChatConversationList_SubtypeChannel"
	val SubtypeUser: String = "RequestChatConversationList_SubtypeUser"

	private fun createList(vararg args: Any?): ArrayList<*>
	{
		val out = ArrayList<Any>()
		try
		{
			val result = getCacheData(*args)
			if (result != null)
			{
				val array = result.bodyJson.getJSONArray(arrayName)
				val len = array.length()
				// The loop runs only when the array has elements, so i goes from 0 to len-1.
				if (len > 0) run {
					var i = 0
					while (true)
					{
						val object_ = array.getJSONObject(i)
						val resultItem = DataItemDynamic(object_)
						var id: Int

						//пробуем добавить канал
						val channelId = resultItem.getInteger(null, "channel_member", "channel", "id")
						channelId?.let {
							id = it.toInt()
							resultItem.subtype = SubtypeChannel
							resultItem.id = id
							out.add(resultItem)
						}

						//пробуем добавить диалог
						if (channelId == null)
						{
							resultItem.getInteger(null, "active_talk", "id")?.let {
								id = it.toInt()
								resultItem.subtype = SubtypeUser
								// Talk ids go through ArgumentHasher.Get with "talk", while
								// channel ids are stored as they are.
								resultItem.id = ArgumentHasher.Get("talk", id)
								out.add(resultItem)
							}
						}

						i++
						if (i >= len) break
					}
				}

				//пробуем всё отсортировать по дате
				if (out.size > 1)
				{
					out.sortWith(ConversationDateComparator())
				}
			}

			// If nothing was parsed but a cache entry exists, a placeholder item carries the last
			// error or the "no_data" string, so the list is not blank.
			if (out.isEmpty() && hasCache(*args))
			{
				//TODO добавить ожидание авторизации и логирование
				out.add(DataItemNoDataFix(getLastErrorString(*args) ?: getStr("no_data")))
			}
		}
		catch (e: Exception)
		{
			// A parse failure is only printed, and items added before the failure are still
			// returned.
			e.printStackTrace()
		}

		return out
	}

	/* Вынесем сортировку в Response*/
	@Throws(InterruptedException::class)
	override fun sendSync(vararg args: Any?): DataResultDynamic
	{
		val result = super.sendSync(*args)

		// A 404 is treated as an empty list: the code becomes 200 and "items" becomes an empty
		// array, so the isHttpOk sort path still runs.
		if (result.code_raw == 404)
		{
			result.code_raw = 200
			//TODO заменить на EMPTY
			result.setJSONArray(JSONArray(), "items")
		}

		if (result.isHttpOk)
		{
			result.sort(DateOrderComparator(true), "items")
		}

		return result
	}

	override fun getList(vararg args: Any?): ArrayList<*> = createList(*args)

	override fun hasMore(vararg args: Any?): Boolean = false

	override fun getMethod(vararg args: Any?): EMethod = EMethod.Get

	override fun getUrl(vararg args: Any?): String = "${CoreConst.Domain()}sim/conversation/list"

	override fun getContainer(vararg args: Any?): Any? = null
	override fun getUpdateArgs(vararg args: Any?): Array<Any?> = Request.EmptyArgs
	override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = Request.EmptyArgs

	override fun isNeedSave(vararg args: Any?): Boolean = true

	private class ConversationDateComparator<T> : Comparator<T>
	{
		override fun compare(o1: T, o2: T): Int
		{
			// Passing o2 first gives descending order. compareValues ranks null lowest, so an item
			// without a publish_date sorts last, and the dates are compared as strings.
			return compareValues((o2 as DataItemDynamic).string("last_message", "publish_date"), (o1 as DataItemDynamic).string("last_message", "publish_date"))
		}
	}
}
