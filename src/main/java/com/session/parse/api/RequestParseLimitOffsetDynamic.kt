/*
 * Pages through a Parse class newest first and keeps the pages as one JSON result under "items",
 * with a "hasMore" flag. The first argument picks the mode: getUpdateArgs prepends true for a
 * refresh from offset zero, and getDownUpdateArgs prepends false to load the next page. Any
 * further arguments are key/value equality filters. A refresh builds a new result that can take in
 * the overlapping tail of the cache, and onMerge keeps it. A load-more appends its page to the
 * array read from getCacheData, and onMerge keeps the old data. getList and hasMore read only the
 * cache.
 */
package com.session.parse.api

import com.parse.ParseObject
import com.parse.ParseQuery
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.parse.toJsonObject
import com.garraria.jsonobj.JSONException
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import com.garraria.updater.RequestList
import java.net.HttpURLConnection

open class RequestParseLimitOffsetDynamic(val table: String, val limit: Int) : RequestList<DataResultDynamic>() {
    init {
        setClassAndName(DataResultDynamic::class.java , javaClass.simpleName)
    }
    /**
     * Compares the integer "id" fields; if either id cannot be read, the pair counts as equal.
     */
    private fun isIdEqual(item1: JSONObject, item2: JSONObject) = try {
        item1.getInt("id") == item2.getInt("id")
    } catch (e: Exception) {
        true
    }

    private val arrayName = "items"

    /**
     * An empty argument list counts as a refresh; otherwise only a leading true does.
     */
    private fun isUpdate(vararg args: Any?) = args.isEmpty() || args[0] == true

    /**
     * Puts false in front of the caller's arguments, e.g. ("k","v") becomes (false,"k","v"), so
     * index 0 holds the mode flag and the filters start at index 1.
     */
    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = Array(args.size + 1) {if (it == 0) false else args[it - 1]}


    /**
     * Yields an empty list when there is no cache or createList returns null, and a single no-data
     * placeholder when the cached array is empty.
     */
    override fun getList(vararg args: Any?): ArrayList<Any> {
        val items = ArrayList<Any>()
        val cache = getCacheData()
        if (cache != null) {
            val array = cache.createList("id", arrayName, table)
            if (array != null) {
                if (array.size == 0) {
                    items.add(DataItemNoDataFix(getStr("no_data")))
                } else {
                    items.addAll(array)
                }
            }
        }
        return items
    }

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = Array(args.size + 1) {if (it == 0) true else args[it - 1]}

    /**
     * Without a cache there is no next page; with one, the stored flag is read with false as its
     * default.
     */
    override fun hasMore(vararg args: Any?) = if (hasCache(*args)) getCacheData(*args).getBoolean(false, "hasMore")!! else false

    override fun getCacheType() = 1

    override fun isNeedSave(vararg args: Any?) = false

    /**
     * A refresh response replaces the old data; for a load-more the old data is kept, since
     * sendSync has already put that page into the cached array.
     */
    override fun onMerge(oldData: DataResultDynamic, r: Request.Response<DataResultDynamic>): DataResultDynamic {
        return if (isUpdate(*r.args)) r.data else oldData
    }

    val subtype get() = table

    override fun sendSync(vararg args: Any?): DataResultDynamic {
        // A load-more skips as many rows as are cached, e.g. with 40 cached items and limit 20 it
        // asks for rows 41 to 60.
        val offset = if (!isUpdate(*args) && hasCache(*args)) {
            getCacheData(*args).getLength(0, arrayName) ?: 0
        } else {
            0
        }

        val apiResult = try {
            ParseQuery<ParseObject>(table).apply {
                limit = this@RequestParseLimitOffsetDynamic.limit
                skip = offset
                orderByDescending("updatedAt")
                // Remaining args are key/value pairs for equality filters
                var i = 1
                // An odd key left over without a value is ignored.
                while (i + 1 < args.size) {
                    whereEqualTo(args[i] as String , args[i + 1])
                    i += 2
                }
            }.find()
        } catch (e: Throwable) {
            null
        }

        val dynamics = if (apiResult != null) {
            DataResultDynamic(apiResult.toJsonObject()).apply {
                code_raw = HttpURLConnection.HTTP_OK
                body = toString()
            }
        } else {
            DataResultDynamic().apply {
                code_raw = HttpURLConnection.HTTP_INTERNAL_ERROR
                body = toString()
            }
        }

        if (dynamics.isHttpOk()) {
            val array = dynamics.getArray(arrayName)
            val count = array.length()
            if (isUpdate(*args)) {
                // A full page suggests there are more rows: with limit 20, a page of 20 rows gives
                // true and a page of 13 gives false.
                dynamics.setBoolean(count == limit, "hasMore")

                try {
                    val cache = getCacheData(*args)
                    if (cache != null) {
                        val cacheArray = getCacheData(*args).getArray(arrayName)

                        if (cacheArray != null) {
                            val cacheCount = cacheArray.length()

                            // Once a cached item overlaps the fresh page, append the remaining cached items
                            var haveSameItems = false
                            // Example: fresh ids [5,4,3] and cached ids [7,4,3,2,1] give
                            // [5,4,3,2,1]; 7 comes before any overlap and is dropped, 4 and 3
                            // match, and 2 and 1 are appended.
                            for (j in 0 until cacheCount) {
                                val cacheItem = cacheArray.getJSONObject(j)

                                var isInCache = false
                                for (i in 0 until count) {
                                    val item = array.getJSONObject(i)
                                    if (isIdEqual(item, cacheItem)) {
                                        isInCache = true
                                        haveSameItems = true
                                        break
                                    }
                                }

                                if (!isInCache && haveSameItems) {
                                    array.put(cacheItem)
                                }
                            }

                            // When the pages overlap, the result continues the cached list, so the
                            // cached hasMore (default true) replaces the page-size guess.
                            if (haveSameItems) {
                                val hasMore = cache.getBoolean(true, "hasMore")!!
                                dynamics.setBoolean(hasMore, "hasMore")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {

                // A load-more writes into the cached data instead of the response.
                val cache = getCacheData(*args)
                val cacheArray = getCacheData(*args).getArray(arrayName)

                // An empty page ends paging; otherwise hasMore follows the full-page rule.
                if (count == 0) {
                    cache.setBoolean(false, "hasMore")
                } else {
                    for (i in 0 until count) {
                        try {
                            cacheArray.put(array.getJSONObject(i))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    cache.setBoolean(count == limit, "hasMore")
                }
            }
        }

        return dynamics
    }
}
