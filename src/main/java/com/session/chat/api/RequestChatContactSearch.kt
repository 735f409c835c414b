/*
 * Builds a paged GET search for contacts by name, fifty results per page, which reads the "items"
 * array into a list keyed by "id" and is never saved.
 */
package com.session.chat.api

import com.session.core.CoreConst
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import java.net.URLEncoder

object RequestChatContactSearch : BaseRequestLimitOffsetDynamic()
{
	init
	{
		has404fix = true

		setArrayName("items", true)
		multiStorage?.indexes?.noStoring = true
	}

	override val limit: Int get() = 50
	fun Args(query: String): Array<Any?> = Request.Args(query)

	override fun getCacheType(): Int = 2

	override fun getList(vararg args: Any?): ArrayList<*>
	{
		return createList("id", *args)
	}

	override fun getMethod(vararg args: Any?): EMethod = EMethod.Get

	/**
	 * args[0] is the query passed through Args, URL-encoded as UTF-8 so that spaces and symbols
	 * stay inside the q parameter.
	 */
	override fun getUrl(start: Int, results: Int, vararg args: Any?): String = "${CoreConst.Domain()}sim/contact/search-by-name?q=${URLEncoder.encode(args[0].toString(), "UTF-8")}&start=$start&results=$results"

	override fun getDomainArgsCount(): Int = 1

	override fun getContainer(vararg args: Any?): Any? = null
	override fun isNeedSave(vararg args: Any?): Boolean = false
}
