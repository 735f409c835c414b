/*
 * Lists "MemberId" rows newest first as user items, fetching only three fields per row. The caller
 * may pass the row limit as the first argument. Results are neither paged nor saved, and getList
 * reads them back from the cache.
 */
package com.session.parse.api

import com.parse.ParseObject
import com.parse.ParseQuery
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

class RequestParseUsers : Request<DataParseUsers>(DataParseUsers::class.java , "RequestParseUsers"), IListRequest {
    override fun getCacheType() = 1

    override fun isPrefetchable() = false

    override fun isNeedSave(vararg args: Any?) = false


    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = EmptyArgs

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = EmptyArgs

    override fun hasMore(vararg args: Any?) = false

    override fun getList(vararg args: Any?): ArrayList<DataParseUser> {
        val items = ArrayList<DataParseUser>()
        if (hasCache()) {
            items.addAll(getCacheData().items)
        }

        return items
    }

    override fun sendSync(vararg args: Any?): DataParseUsers? {
        val parseObjects = ParseQuery<ParseObject>("MemberId").apply {
            // Only memberId, name and ua are fetched, so other fields on the returned objects are
            // not loaded.
            selectKeys(listOf("memberId" , "name" , "ua"))
            orderByDescending("updatedAt")
            // Uses args[0] when it is an Int; a missing argument, a null or any other type throws
            // inside the try and falls back to 1000.
            limit = try {
                args[0] as Int
            } catch (e: Throwable) {
                null
            } ?: 1000
        }.find() ?: return null

        val users = DataParseUsers()
        val items = users.items
        for (parseObject in parseObjects) {
            val dataParseUser = DataParseUser().apply {
                // Each user's id is the hash code of its objectId, and the Parse object is
                // attached for later reads.
                id = parseObject.objectId.hashCode()
                this.parseObject = parseObject
            }
            items.add(dataParseUser)

        }

        return users
    }
}
