/*
 * Dynamic DELETE request to the user-audio URL, built from the first argument read as an Int. It
 * has no container.
 */
package com.session.tasks.api

import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestDeleteUserAudio : RequestDynamic()
{
    override fun getUrl(vararg args: Any?): String = ApiUrls.UserAudio(get<Any>(0, *args) as Int)
    override fun getMethod(vararg args: Any?): EMethod = EMethod.Delete
    override fun getContainer(vararg args: Any?): Any? = null
}
