/*
 * Reads or writes a counter. One argument means a GET for that counter id, and two mean a PUT that
 * also uses the second argument. The request is never prefetched or saved.
 */
package com.session.tasks.api

import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestCounter : RequestDynamic()
{
    override fun getUrl(vararg args: Any?): String = if(args.size == 1) ApiUrls.Counter(args[0] as Int) else ApiUrls.Counter(args[0] as Int,args[1])
    override fun getMethod(vararg args: Any?): EMethod = if(args.size == 1) EMethod.Get else EMethod.Put

    override fun getDomainArgsCount() = 1
    override fun isPrefetchable() = false

    override fun getCacheType(): Int = 2
    override fun isNeedSave(vararg args: Any?): Boolean = false
    override fun getContainer(vararg args: Any?): Any? = null

    /**
     * Fixed counter ids that can be passed as the first argument.
     */
    val COUNTER_ID_TARGET       = 13
    val COUNTER_ID_TARGET_LEVEL = 26
}
