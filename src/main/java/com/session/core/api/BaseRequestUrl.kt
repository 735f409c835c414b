/*
 * Sends a GET to the URL given as the first arg, wraps the raw response body in a JSON object
 * under "content", and caches by that one arg with cacheType 2 without ever saving.
 */
package com.session.core.api

import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

/**
 * Базовый запрос с прямой ссылкой
 */
open class BaseRequestUrl(name: String) : RequestDynamic(name) {

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get

    override fun getUrl(vararg args: Any?): String = args[0] as String

    override fun getWholeBody(str: String): String = JsonBuilder.create().set("content", str).toString()

    override fun getContainer(vararg args: Any?): Any? = null

    override fun getDomainArgsCount(): Int {
        return 1
    }

    override fun getCacheType(): Int {
        return 2
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return false
    }
}
