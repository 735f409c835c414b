/*
 * BaseRequestUrl under its own key whose isNeedSave always returns true.
 */
package com.session.core.api

object RequestUrlCached: BaseRequestUrl("RequestUrlCached_v2")
{
    override fun isNeedSave(vararg args: Any?) = true
}
