/*
 * Creates a channel or renames an existing one, then brings its membership in line with a wanted
 * user list. Args fixes the order: userIds, title, channelId, startUserIds. Only the title goes in
 * the body.
 */
package com.session.chat.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request

object RequestChannelCreate : RequestDynamic() {

    fun Args(userIds: Array<Int>, title: String, channelId: Int?, startUserIds: Array<Int>): Array<Any> {
        return Request.Args(userIds, title, channelId, startUserIds)
    }

    override fun getContainer(vararg args: Any?): Any? {
        return JsonBuilder.create().set("title", args[1] as String)
    }

    override fun getMethod(vararg args: Any?): EMethod {
        // A null or missing channelId means create with POST; any other value means PATCH.
        return if (args.getOrNull(2) != null) EMethod.Patch else EMethod.Post
    }

    override fun getUrl(vararg args: Any?): String {
        val channelId = args.getOrNull(2) as? Int ?: return "${CoreConst.Domain()}sim/channel"
        return "${CoreConst.Domain()}sim/channel/$channelId"
    }

    /**
     * On an OK response, users in userIds but not in startUserIds are joined, and users in
     * startUserIds but not in userIds are kicked, using the response's id. For example, [1,2,3]
     * against [2,3,4] joins 1 and kicks 4. On failure no member calls are made.
     */
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        val dataResult = super.sendSync(*args)
        if (dataResult.isHttpOk()) {

            val cur = args[3] as Array<Int>
            val avail: Array<Int> = args[0] as Array<Int>
            avail.forEach { m ->
                //new
                if (!cur.contains(m))
                    RequestChannelJoin.SendInline(*RequestChannelJoin.Args(dataResult.getInteger(null, "id"), m))
            }

            cur.forEach { m ->
                //kick
                if (!avail.contains(m))
                    RequestChannelKick.SendInline(*RequestChannelJoin.Args(dataResult.getInteger(null, "id"), m))
            }
        }
        return dataResult
    }
}
