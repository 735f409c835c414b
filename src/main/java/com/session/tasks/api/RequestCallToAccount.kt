/*
 * Dynamic GET request whose URL is the core domain plus "callToAccount/" and the first argument as
 * text. It has no container.
 */
package com.session.tasks.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

class RequestCallToAccount : RequestDynamic()
{
    override fun getUrl(vararg args: Any?): String = CoreConst.Domain() + "callToAccount/" + args[0]
    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get
    override fun getContainer(vararg args: Any?): Any?  = null

}
