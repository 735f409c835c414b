/*
 * Describes a GET of a channel's member list at sim/channel/{id}/member/list, with no body,
 * isNeedSave false and cache type 2.
 */
package com.session.chat.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestChannelMemberListById: RequestDynamic() {
    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun getUrl(vararg args: Any?): String {
        return "${CoreConst.Domain()}sim/channel/${args[0]}/member/list"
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

    init {
        // Runs once, when the object is first initialized, and sets the array name to "items" with
        // the flag true.
        setArrayName( "items", true)
    }
}
