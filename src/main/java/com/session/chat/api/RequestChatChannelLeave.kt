/*
 * Leaves a channel: a DELETE to sim/channel/{id}/member/leave that also sends the same id as body
 * field id. Args takes only the channel id.
 */
package com.session.chat.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request

object RequestChatChannelLeave: RequestDynamic() {
    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Delete
    }

    override fun getUrl(vararg args: Any?): String {
        return "${CoreConst.Domain()}sim/channel/${args[0]}/member/leave"
    }

    override fun getContainer(vararg args: Any?): Any? {
        // Here args[0] must be an Int, though the URL template accepts any value.
        return JsonBuilder.create().set("id", args[0] as Int)
    }

    override fun getWholeBody(str: String): String {
        // Returns "{}" whatever string is passed in.
        return "{}"
    }

    fun Args(channel_id: Int): Array<Any> {
        return Request.Args(channel_id)
    }
}
