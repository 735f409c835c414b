/*
 * Adds one user to a channel: a POST to sim/channel/{channelId}/member/join with body field
 * user_id. Arguments follow Args: channelId, then userId.
 */
package com.session.chat.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request

object RequestChannelJoin: RequestDynamic() {
    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Post
    }

    override fun getUrl(vararg args: Any?): String {
        return "${CoreConst.Domain()}sim/channel/${args[0]}/member/join"
    }

    override fun getContainer(vararg args: Any?): Any? {
        // args[1] must be an Int, or the cast throws.
        return JsonBuilder.create().set("user_id", args[1] as Int)
    }

    override fun getWholeBody(str: String): String {
        // Returns "{}" whatever string is passed in.
        return "{}"
    }

    fun Args(channelId: Int, userId: Int): Array<Any> {
        return Request.Args(channelId, userId)
    }
}
