/*
 * Pages through one contact's events five at a time and supplies the row view for each item. The
 * contact id, args[0], keys the cache, goes into the URL together with limit and offset, and is
 * handed to createList with "id" as the item id field. Each row shows "task" or "event" with the
 * type name and a relative date. Tapping a row opens the item through EventActions.StartTask.
 */
package com.session.tasks.api

import android.content.Context
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.utils.DateFormats
import com.session.core.utils.PaintsSessia
import com.session.tasks.EventActions
import com.garraria.ScreenUtils
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DynamicRelativeLayout
import com.garraria.updater.EMethod

object RequestEventsByContact : BaseRequestLimitOffsetDynamic(), BaseRequestDynamic.ItemViewProvider
{
	init
	{
		// Items are read from the "items" array of each response.
		setArrayName("items", true)
	}

	override fun getCacheType(): Int
	{
		return 2
	}

	override fun getContainer(vararg args: Any?): Any?
	{
		return null
	}

	override fun getDomainArgsCount(): Int
	{
		return 1
	}

	override val limit: Int
		get()
		{
			return 5
		}

	override fun getList(vararg args: Any?): ArrayList<*>
	{
		return createList("id", args[0])
	}

	override fun getMethod(vararg args: Any?): EMethod
	{
		return EMethod.Get
	}

	// args[0] must be an Int; any other type throws ClassCastException.
	override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String = ApiUrls.EventsByContact(args[0] as Int, limit, offset)


	override fun createList(itemId: String, vararg args: Any?): ArrayList<Any>
	{
		return super.createList(itemId, *args)
	}

	override fun createItemView(context: Context) = object : DynamicRelativeLayout(context)
	{
		// Set only in setData, so a tap before setData throws
		// UninitializedPropertyAccessException.
		internal lateinit var data: DataResultDynamic.DataItemDynamic
		override fun init(context: Context)
		{
			PaintsSessia.SetBlack(textView, 14)
			PaintsSessia.SetGray(textViewValue, 12)
			setOnClickListener()
			{ v ->
				EventActions.StartTask(v.context, data)
			}
		}

		override fun setData(data: DataResultDynamic.DataItemDynamic)
		{
			this.data = data
			textView.text = ScreenUtils.getStr(if (data.getBoolean(false, "is_task")) "task" else "event") + ":\n" + data.getString("", "event_type", "name")

			// event_date is used first and finish_date second, both parsed with the same pattern
			// that includes a numeric zone offset. If neither parses, the text is cleared.
			var date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "event_date")
			if (date == null)
				date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "finish_date")
			if (date != null)
			{
				textViewValue.text = DateFormats.getRelativeDate(date)
			}
			else
			{
				textViewValue.text = ""
			}
		}
	}
}
