package com.session.reports.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.reports.data.DataResultFilters
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestFilters : Request<DataResultFilters>(DataResultFilters::class.java, "Filters") {
    override fun sendSync(vararg values: Any?): DataResultFilters {
        val req = Filters()
        // The server answers with a bare array, so it is wrapped into an object before parsing
        return RequestUtil.Load(javaClass.simpleName, DataResultFilters::class.java, req, EMethod.Get, null, false, { s -> "{\"filters\":$s}" }, null, Core.token.get(), false)
    }

    override fun getCacheType(): Int {
        return 1
    }

    /**
     * The URL never depends on the values passed to sendSync, so they are ignored.
     */
    fun Filters(): String {
        return CoreConst.Domain() + "filters/"
    }
}
