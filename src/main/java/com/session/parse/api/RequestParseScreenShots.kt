/*
 * Fetches up to 200 "Screenshots" rows newest first and wraps each Parse object in a
 * support-message item. There is no paging: hasMore is always false and both arg builders return
 * EmptyArgs. getList serves only what is cached.
 */
package com.session.parse.api

import com.parse.ParseObject
import com.parse.ParseQuery
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

class RequestParseScreenShots : Request<DataParseSupportMessages>(DataParseSupportMessages::class.java , "RequestParseScreenShots"), IListRequest {
    override fun getCacheType() = 1

    override fun isPrefetchable() = false

    override fun isNeedSave(vararg args: Any?) = false


    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = EmptyArgs

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = EmptyArgs

    override fun hasMore(vararg args: Any?) = false

    override fun getList(vararg args: Any?): ArrayList<DataParseSupportMessage> {
        val items = ArrayList<DataParseSupportMessage>()
        if (hasCache()) {
            items.addAll(getCacheData().items)
        }

        return items
    }

    override fun sendSync(vararg args: Any?): DataParseSupportMessages? {
        val parseObjects = ParseQuery<ParseObject>("Screenshots").apply {
            orderByDescending("updatedAt")
            limit = 200
        }.find() ?: return null

        val messages = DataParseSupportMessages()
        for (parseObject in parseObjects) {
            val items = messages.items
            val message = DataParseSupportMessage().apply {
                // The item id is the hash of the Parse objectId, and the Parse object itself is
                // kept on the item.
                id = parseObject.objectId.hashCode()
                this.parseObject = parseObject
            }
            items.add(message)

        }

        return messages
    }
}
