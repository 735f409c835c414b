/*
 * Builds paged GET requests, ten items per page, for the cities under one directory id, with
 * optional text search and coordinates.
 */
package com.session.api.other

import com.session.core.CoreConst
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.garraria.updater.EMethod
import java.net.URLEncoder

class RequestCitiesV2 : BaseRequestLimitOffsetDynamic() {
    /**
     * Limit and offset are added only as a pair, lat and lon likewise, and a non-blank query is
     * URL-encoded. For example, id 5, limit 10, offset 20 and query new york give
     * directory/cities/5?_format=json&limit=10&offset=20&q=new+york after the domain.
     */
    private fun getUrlCitiesV2(id: Int, limit: Int?, offset: Int?, query: String?, lat: Float?, lon: Float?): String {
        val queryPart = if (query.isNullOrBlank()) "" else "&q=" + URLEncoder.encode(query, "UTF-8")
        val limitPart = if (limit == null || offset == null) "" else "&limit=$limit&offset=$offset"
        val coordsPart = if (lat == null || lon == null) "" else "&lat=${lat}&lng=$lon"
        return "${CoreConst.Domain()}directory/cities/" + id + "?_format=json" + limitPart + coordsPart + queryPart
    }

    init {
        setArrayName("items", true)
    }

    override fun isNeedSave(vararg values: Any?): Boolean {
        return false
    }

    override fun getContainer(vararg values: Any?): Any? {
        return null
    }

    override fun getList(vararg values: Any?): java.util.ArrayList<*> {
        return createList("id", *values)
    }

    override val limit: Int get() {
        return 10
    }

    override fun getMethod(vararg values: Any?): EMethod {
        return EMethod.Get
    }

    /**
     * values needs at least four items, with an Int id first. The query, lat and lon use safe
     * casts, so a value of another type is left out of the URL.
     */
    override fun getUrl(offset: Int, limit: Int, vararg values: Any?): String {
        val id:Int = values[0] as Int
        return getUrlCitiesV2(id,limit, offset, values[1] as? String, values[2] as? Float, values[3] as? Float)
    }

    override fun getCacheType(): Int {
        return 2
    }

    override fun getDomainArgsCount(): Int {
        return 2
    }
}
