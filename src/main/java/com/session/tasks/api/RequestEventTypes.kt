/*
 * Loads event types from the server, either all of them or just one when an id is passed as the
 * first argument. The server's bare-array response is wrapped into an object before parsing. The
 * result is neither prefetched nor saved.
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.tasks.data.DataResultEventTypes
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestEventTypes : Request<DataResultEventTypes>(DataResultEventTypes::class.java, "EventTypes")
{
	override fun isSuccess(result: Request.Response<DataResultEventTypes>) = result.data.isHttpOk

	override fun isPrefetchable(): Boolean
	{
		return false
	}

	override fun getCacheType(): Int
	{
		return 2
	}

	override fun getDomainArgsCount(): Int
	{
		return 1
	}

	override fun isNeedSave(vararg args: Any?): Boolean
	{
		return false
	}

	override fun sendSync(vararg args: Any?): DataResultEventTypes
	{
		var url = ApiUrls.EventTypes()
		if (args.isNotEmpty())
			// For example, an id of 5 appends "/5" to the base URL.
			url = url + "/" + args[0]
		// The server returns a bare array, wrap it into an object
		return RequestUtil.Load<DataResultEventTypes>(RequestEventTypes::class.java.simpleName, DataResultEventTypes::class.java, url, EMethod.Get, null, false, { old -> "{\"eventTypes\":$old}" }, null, Core.Token.get(), true)
	}
}
