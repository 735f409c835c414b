/*
 * Loads the child events of one parent event and exposes the cached result as a flat list.
 * sendSync expects the parent id as an Int in args[0] and builds the URL with
 * ApiUrls.EventsByParent. It wraps the raw body under an "events" key before parsing. Paging is
 * off because hasMore returns false.
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.tasks.data.DataResultEvents
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestEventsByParent : Request<DataResultEvents>(DataResultEvents::class.java,"EventsByParent"),
    IListRequest {
    override fun isNeedSave(vararg args: Any): Boolean {
        return false
    }

    override fun getUpdateArgs(vararg args: Any): Array<Any> {
        // Update and down-update both pass the given arguments on, because sendSync reads the
        // parent id from the first one.
        return arrayOf(*args)
    }

    override fun getDownUpdateArgs(vararg args: Any): Array<Any> {
        return arrayOf(*args)
    }

    override fun getCacheType(): Int {
        return 1
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any): DataResultEvents? {
        // A first argument that is not an Int throws ClassCastException here.
        val eventId = args[0] as Int
        val url = ApiUrls.EventsByParent(eventId)
        return RequestUtil.Load(this::class.java.simpleName, DataResultEvents::class.java, url,
            EMethod.Get, null, false, { o -> "{ \"events\":$o}" }, null,
            Core.token.get(), false) as DataResultEvents?
    }

    override fun hasMore(vararg args: Any): Boolean {
        return false
    }

    override fun getList(vararg args: Any): ArrayList<Any> {
        val result = ArrayList<Any>()
        // getCacheData is called without the arguments, and a null cache or null events list
        // yields an empty list.
        val data = getCacheData()
        data?.events?.let {
            result.addAll(it)
        }
        return result
    }
}
