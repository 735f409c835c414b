/*
 * Fetches a whole configs table in one synchronous query and serves its rows as a list. sendSync
 * wraps each returned ParseObject in a DataParseConfig. getList only reads the cached result, so
 * the list stays empty until a fetched result is in the cache.
 */
package com.session.parse.api

import com.parse.ParseObject
import com.parse.ParseQuery
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

/**
 * All rows of the given configs table (Configs for this app, ConfigsIOS for the iOS one), by key.
 */
class RequestParseConfigs(private val table: String) : Request<DataParseConfigs>(DataParseConfigs::class.java, "RequestParseConfigs$table"), IListRequest {
    override fun getCacheType() = 1

    override fun isPrefetchable() = false

    override fun isNeedSave(vararg args: Any?) = false

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = EmptyArgs

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = EmptyArgs

    /**
     * There is no paging, because one query returns the whole table.
     */
    override fun hasMore(vararg args: Any?) = false

    override fun getList(vararg args: Any?): ArrayList<DataParseConfig> {
        val items = ArrayList<DataParseConfig>()
        if (hasCache()) {
            items.addAll(getCacheData().items)
        }
        return items
    }

    override fun sendSync(vararg args: Any?): DataParseConfigs? {
        val parseObjects = ParseQuery<ParseObject>(table).apply {
            orderByAscending("key")
            // A table with more rows than this is shown only up to its first 1000 keys.
            limit = 1000
        }.find() ?: return null

        val configs = DataParseConfigs()
        for (parseObject in parseObjects) {
            configs.items.add(DataParseConfig().apply {
                // Hashing the objectId gives a row the same id on every fetch, while getModifyId
                // mixes in updatedAt so that an edited row can be told apart.
                id = parseObject.objectId.hashCode()
                this.parseObject = parseObject
            })
        }
        return configs
    }
}
