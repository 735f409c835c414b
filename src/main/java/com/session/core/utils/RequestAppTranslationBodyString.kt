/*
 * Builds and sends the GET request for app translations, optionally filtered by a date, and
 * reshapes the raw body into a JSON object for the streaming parser that consumes it.
 */
package com.session.core.utils

import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import java.net.URLEncoder
import java.util.Date

internal class RequestAppTranslationBodyString : Request<DataResultDynamic>(DataResultDynamic::class.java, "RequestAppTranslationBodyString") {

    /**
     * Adds this request's name to RequestUtil.excludeSearchNewInBody whenever an instance is
     * created.
     */
    init {
        RequestUtil.excludeSearchNewInBody.add("RequestAppTranslationBodyString")
    }

    override fun getCacheType(): Int {
        return 0
    }

    /**
     * A Date first argument adds a URL-encoded date query; any other argument, or none, yields the
     * bare endpoint.
     */
    fun getUrl(vararg args: Any?): String {
        return CoreConst.DomainRelease() + "directory/app-translations" + ((args.getOrNull(0) as? Date)?.run { "?date=" + URLEncoder.encode(DateFormats.formatTime(this)) } ?: "")
    }

    override fun isSuccess(result: Request.Response<DataResultDynamic>): Boolean {
        return result.data.isHttpOk
    }

    override fun sendSync(vararg args: Any?): DataResultDynamic {
        // The transform removes every "[]," occurrence and wraps the rest under an items key, so
        // [[],{...}] becomes {"items": [{...}]}.
        return RequestUtil.Load(name, DataResultDynamic::class.java, getUrl(*args), EMethod.Get, null, false, { "{\"items\": " + it.replace("[],", "") + "}" }, null, null, true) as DataResultDynamic
    }
}
