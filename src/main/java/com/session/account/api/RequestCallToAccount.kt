package com.session.account.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestCallToAccount: RequestDynamic() {

    override fun getMethod(vararg args: Any?) = EMethod.Get

    /**
     * Needs at least one argument, and args[0] goes into the path as text.
     */
    override fun getUrl(vararg args: Any?) = "${CoreConst.Domain()}callToAccount/${args[0]}"

    override fun getContainer(vararg args: Any?): Any? = null

}
