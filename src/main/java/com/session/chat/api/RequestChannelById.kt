/*
 * Describes a GET of a channel's members at sim/channel/members/{id}, with no body, isNeedSave
 * false and cache type 2.
 */
package com.session.chat.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestChannelById: RequestDynamic() {

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun getUrl(vararg args: Any?): String {
        // args[0] is inserted through a string template, so any type is accepted, but an empty
        // argument list throws.
        return "${CoreConst.Domain()}sim/channel/members/${args[0]}"
    }

    override fun getDomainArgsCount(): Int {
        return 1
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return false
    }

    override fun getCacheType(): Int {
        return 2
    }
}
