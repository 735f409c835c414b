/*
 * Dynamic GET request to the call-statuses URL, built from an Int first argument. That argument is
 * its single domain argument, and the result is saved with cache type 2.
 */
package com.session.tasks.api

import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestCallResults : RequestDynamic()
{
    override fun getUrl(vararg args: Any?): String = ApiUrls.CallStatuses(args[0] as Int)
    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get
    override fun getCacheType(): Int = 2
    override fun getDomainArgsCount(): Int = 1
    override fun isNeedSave(vararg args: Any?): Boolean = true
    override fun getContainer(vararg args: Any?): String?  = null
}
