/*
 * Sends an HTTP DELETE for one message, with the id from Args as the last path segment: id 42
 * gives sim/message/42.
 */
package com.session.chat.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestChatMessageDelete : RequestDynamic()
{
	fun Args(messageId: Int): Array<Any?> = Request.Args(messageId)
	override fun getMethod(vararg args: Any?): EMethod = EMethod.Delete
	override fun getUrl(vararg args: Any?): String = "${CoreConst.Domain()}sim/message/${args[0]}"
	override fun getContainer(vararg args: Any?): Any? = null
}
