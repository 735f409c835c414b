/*
 * Builds offset/limit paged list loading on top of a request's cache. A trailing boolean in the
 * argument list marks each call as a refresh or a load-more: getUpdateArgs and getDownUpdateArgs
 * append it, and isUpdate reads it. getUrl picks the offset from the cached item count. sendSync
 * then either replaces the first page or appends the new page to the cached array in place.
 * setupStorage and trimMemoryIfNeed both cut the list back to one page and set "hasMore" to true,
 * so paging resumes from offset limit.
 */
package com.session.core.api

import com.garraria.Logger
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONException
import com.garraria.jsonobj.JSONObject
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

open class LimitOffsetListColbaser(
        val offsetName: String = "offset",
        val limitName: String = "limit",
        val limit: Int = 15,
        val has404fix: Boolean = false
) : IListColbaser() {

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> {
        // The copied args keep their values, and the extra last slot is set to true just below,
        // which isUpdate reads as a refresh.
        val updateArgs = Array<Any?>(args.size+1){i -> args.getOrElse(i) { true } }
        updateArgs[updateArgs.size-1] = true
        return updateArgs
    }

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> {
        // The appended false is the only marker isUpdate treats as load-more.
        val downUpdateArgs = Array<Any?>(args.size+1){i -> args.getOrElse(i) { false } }
        downUpdateArgs[downUpdateArgs.size-1] = false
        return downUpdateArgs
    }

    override fun getUrl(url: String, vararg args: Any?): String {
        // a refresh starts from the first item, loading more continues after the cached items
        val pos = if (isUpdate(*args)) 0 else if (request.hasCache(*args)) request.getCacheData(*args)!!.getLength(0, request.arrayname)!! else 0
        return "$url${if (url.contains("?")) "&" else "?"}$offsetName=$pos&$limitName=$limit"
    }

    override fun hasMore(vararg args: Any?): Boolean {
        // This is false when nothing is cached, so the first page must be loaded before load-more
        // is offered.
        return request.hasCache(*args) && request.getCacheData(*args)?.getBoolean(false, "hasMore")!!
    }

    private fun isUpdate(vararg args: Any?): Boolean {
        val last = args.lastOrNull()
        // A missing or null last argument, including empty args, counts as a refresh.
        return last == null || last != false
    }

    /**
     * Ids are compared as ints first, then as strings. If neither read succeeds, the items count
     * as equal.
     */
    protected open fun isIdEqual(dataNew: JSONObject, dataOld: JSONObject): Boolean {
        try {
            return dataNew.getInt(request.idFieldName) == dataOld.getInt(request.idFieldName)
        } catch (e: Exception) {
            try {
                return dataNew.getString(request.idFieldName) == dataOld.getString(request.idFieldName)
            } catch (e1: Exception) {
                e.printStackTrace()
            }

        }
        return true
    }

    override fun onMerge(oldData: DataResultDynamic, r: Request.Response<DataResultDynamic>): DataResultDynamic {
        // On load-more, oldData is kept. The new items reach the list through sendSync's append to
        // the cached array, not here.
        if (isUpdate(*r.args)) {
            return r.data
        }
        return oldData
    }

    override fun sendSync(data: DataResultDynamic, vararg args: Any?): DataResultDynamic {
        // When has404fix is set, a 404 becomes a 200 with an empty item array. The page then
        // counts as empty rather than an error.
        if (has404fix) {
            val code = data.code_raw
            if (code != null && code == 404) {
                data.code_raw = 200
                data.setJSONArray(JSONArray(), request.arrayname)
            }
        }
        if (data.isHttpOk()) {
            var edited = false
            val arrayRawNew = data.getArray(request.arrayname)!!
            val length = arrayRawNew.length()
            if (isUpdate(*args)) {
                // A full page implies more items: 15 items with limit 15 gives true, and 7 gives
                // false.
                val hasMore = length == limit
                data.setBoolean(hasMore, "hasMore")

                if (hasMore) {
                    try {
                        val cachedData = request.getCacheData(*args)
                        val cachedArray = cachedData?.getArray(request.arrayname)
                        // This only runs when the cache holds more than the fresh page, for
                        // example 40 cached items against 15 fresh ones.
                        if (cachedData != null && cachedArray != null && cachedArray.length() > arrayRawNew.length()) {
                            // keep the cached tail when the fresh page starts with the same items
                            var sameStart = true
                            // Each fresh item is compared by id with the cached item at the same
                            // index. One mismatch drops the cached tail.
                            if (length > 0) {
                                var p = 0
                                do {
                                    val freshItem = arrayRawNew.getJSONObject(p)
                                    val cachedItem = cachedArray.getJSONObject(p)
                                    if (!isIdEqual(freshItem, cachedItem)) {
                                        sameStart = false
                                        break
                                    }
                                } while (++p < length)
                            }
                            if (sameStart) {
                                edited = true
                                val cachedLength = cachedArray.length()
                                // This appends cached items from index length onward. With 15
                                // fresh and 40 cached items, data ends with 40 items.
                                if (length < cachedLength) {
                                    var p = length
                                    do {
                                        arrayRawNew.put(cachedArray.getJSONObject(p))
                                    } while (++p < cachedLength)
                                }
                            }
                            if (edited) {
                                // The merged list takes its "hasMore" from the cache, since the
                                // cached tail may already reach the end.
                                val cachedHasMore = cachedData.getBoolean(true, "hasMore")!!
                                data.setBoolean(cachedHasMore, "hasMore")
                            }
                        }
                    } catch (e: Exception) {
                        // On any failure here, data keeps only the fresh page and its computed
                        // "hasMore".
                        e.printStackTrace()
                    }

                }
            } else {
                val cachedData = request.getCacheData(*args)
                if (cachedData != null) {
                    val arrayRawOld = cachedData.getArray(request.arrayname)
                    // An empty page ends paging by setting "hasMore" on the cached result.
                    if (length == 0) {
                        cachedData.setBoolean(false, "hasMore")
                    } else {
                        var i = 0
                        do {
                            try {
                                // New items are appended to the cached array itself. Items that
                                // fail to parse as objects are skipped.
                                arrayRawOld!!.put(arrayRawNew.getJSONObject(i))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        } while (++i < arrayRawNew.length())
                        val hasMore = length == limit
                        cachedData.setBoolean(hasMore, "hasMore")
                    }
                } else {
                    // A load-more with nothing cached has no list to extend, so it is marked with
                    // code 600 and logged.
                    data.code_raw = 600
                    Logger.send("ErrorRequest", "600 in BaseRequestLimitOffsetDynamic", this::class.java.name)
                }
            }
        }
        return data
    }

    override fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any?) {
        super.setupStorage(storage, *args)
        // only the first page is saved, marked as having more items
        storage.setBeforeSaveFunc { input ->

            val length = input.getLength(0, request.arrayname)!!
            var toSave: DataResultDynamic = input
            // For example, with 40 items and limit 15, a new result holding the first 15 items and
            // "hasMore" true is saved. Fields of input other than the item array are not copied.
            if (length > limit) {
                try {
                    val firstPage = DataResultDynamic()
                    firstPage.setBoolean(true, "hasMore")
                    val firstItems = JSONArray()
                    val items = toSave.getArray(request.arrayname)

                    for (i in 0 until limit) {
                        firstItems.put(items!!.getJSONObject(i))
                    }
                    firstPage.setJSONArray(firstItems, request.arrayname)
                    toSave = firstPage
                } catch (e: Exception) {
                    // If copying fails, input is saved whole.
                    e.printStackTrace()
                }

            }
            toSave
        }
    }

    override fun trimMemoryIfNeed(vararg args: Any?) {
        val data = request.getCacheStorage(*args)
        if (data.hasInMemory()) {
            val item = data.get()
            val arrayItem = item?.getArray(request.arrayname)
            // Only the in-memory copy is cut. Items past index limit are removed one by one, and
            // "hasMore" is set to true so the next load-more restarts at offset limit.
            if (item != null && arrayItem != null && arrayItem.length() > limit) {
                while (arrayItem.length() > limit) {
                    arrayItem.remove(limit)
                }
                item.setJSONArray(arrayItem, request.arrayname)
                item.setBoolean(true, "hasMore")
            }
        }
    }
}
