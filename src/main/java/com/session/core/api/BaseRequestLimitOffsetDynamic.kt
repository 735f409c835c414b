/*
 * Fetches a list in limit/offset pages and keeps one growing cached array under arrayName.
 * getUpdateArgs appends true to the args for a refresh from offset 0, and getDownUpdateArgs
 * appends false to load the page after the cached items. getUrl turns the cache length into the
 * offset, sendSync stitches the server page onto the cache and sets the "hasMore" flag read by
 * hasMore, and setupStorage trims what is saved.
 */
package com.session.core.api

import com.garraria.Logger
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONException
import com.garraria.jsonobj.JSONObject
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import java.util.ArrayList

/**
 * Базовый запрос с пагинацией через Limit-Offset
 */
abstract class BaseRequestLimitOffsetDynamic : RequestDynamic(), IListRequest {

    /**
     * When true, a 404 reply becomes a successful empty page.
     */
    var has404fix: Boolean = false

    abstract override fun getList(vararg args: Any?): ArrayList<*>

    /**
     * A request is a refresh if it has no args, has exactly domainArgsCount args when cacheType is
     * 2, or has true as its last arg.
     */
    private fun isUpdate(vararg args: Any?): Boolean =
        args.isEmpty() || (cacheType == 2 && args.size == domainArgsCount) || args.last() == true

    /**
     * Возвращает аргументы, подтягивающие данные вниз/вверх
     */
    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args, false)

    /**
     * Возвращает аргументы, обновляющие данные
     */
    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args, true)

    abstract val limit: Int

    /**
     * Перегруженный getUrl - вставляет offset и limit
     */
    protected abstract fun getUrl(offset: Int, limit: Int, vararg args: Any?): String

    override fun getUrl(vararg args: Any?): String {
        // Refreshes and uncached requests start at 0; otherwise the offset is the cached item
        // count, so 40 cached items with limit 20 request offset 40, limit 20.
        val offset = if (isUpdate(*args) || !hasCache(*args)) {
            0
        } else {
            getCacheData(*args)!!.getLength(0, arrayName)
        }

        return getUrl(offset, limit, *args)
    }

    /**
     * Возвращает флаг того, что запросы одного и того же источника могут подтягивать "предыдущие" данные
     */
    override fun hasMore(vararg args: Any?): Boolean {
        // Reads the flag that sendSync stored, passing false as its default.
        return if (!hasCache(*args)) {
            false
        } else getCacheData(*args)!!.getBoolean(
            false,
            "hasMore"
        )
    }

    /**
     * If reading either id throws, the pair counts as a match.
     */
    protected open fun isIdEqual(dataNew: JSONObject, dataOld: JSONObject): Boolean {
        return try {
            dataNew.getInt("id") == dataOld.getInt("id")
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Подготовливает хранилище для сохранения: перед сохранением
     * оставляет в списке не больше limit * 2 элементов
     *
     * @param storage хранилище для подготовки
     * @param args  аргументы запроса
     */
    override fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic?>, vararg args: Any?) {
        super.setupStorage(storage, *args)

        // Before each save, an array longer than limit * 2 is replaced by a fresh result holding
        // only its first limit * 2 items and hasMore set to true; with limit 20 and 55 items, 40
        // are stored. Other fields are not copied, and if copying throws, the untrimmed value is
        // saved.
        storage.setBeforeSaveFunc { dynamic: DataResultDynamic? ->
            var dynamic = dynamic
            val want = limit * 2
            val len = dynamic!!.getLength(0, arrayName)
            if (len > want) {
                try {
                    val newValue = DataResultDynamic()
                    newValue.setBoolean(true, "hasMore")
                    val jsonArray = JSONArray()
                    val array = dynamic.getArray(arrayName)
                    for (i in 0 until want) {
                        jsonArray.put(array.getJSONObject(i))
                    }
                    newValue.setJSONArray(jsonArray, arrayName)
                    dynamic = newValue
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dynamic
        }
    }

    /**
     * При полном обновлении берет за основу ответ, в остальных случаях присоединяет к старым данным
     *
     * @param oldData старые данные
     * @param r       ответ сервера
     * @return смерженные данные
     */
    override fun onMerge(oldData: DataResultDynamic, r: Request.Response<DataResultDynamic>): DataResultDynamic {
        // A page load keeps the old data because sendSync has already appended the page into the
        // cached result.
        return if (isUpdate(*r.args)) r.data else oldData
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        val data = super.sendSync(*args)

        // 404 считается пустым списком
        if (has404fix && data.code_raw != null && data.code_raw == 404) {
            data.code_raw = 200
            data.setJSONArray(JSONArray(), arrayName)
        }

        if (data.isHttpOk) {
            val array = data.getArray(arrayName)
            val len = array.length()
            if (isUpdate(*args)) {
                // Only a full page of limit items suggests more may follow.
                data.setBoolean((len == limit), "hasMore")

                try {
                    val oldResult = getCacheData(*args)
                    if (oldResult != null) {
                        // после первого совпадения по id дописываем оставшиеся старые элементы
                        var exit = false
                        // Old items before the first one whose id is in the new page are dropped;
                        // after it, old items not in the new page are appended. New [5,4,3] with
                        // old [4,3,2,1] gives [5,4,3,2,1]; with no match, the old list is
                        // discarded.
                        val oldArray = getCacheData(*args)!!.getArray(arrayName)
                        if (oldArray != null) {
                            oldArray.let { oA ->
                                val oldLen = oA.length()
                                if (oldLen > 0) {
                                    for (i in 0 until oldLen) {
                                        val oldObj = oA.getJSONObject(i)
                                        var stop = false
                                        if (len > 0) {
                                            for (j in 0 until len) {
                                                val newObj = array.getJSONObject(j)
                                                if (isIdEqual(newObj, oldObj)) {
                                                    stop = true
                                                    break
                                                }
                                            }
                                        }

                                        // exit still reflects earlier items here, so nothing is
                                        // appended until after the first match.
                                        if (!stop && exit) {
                                            array.put(oldObj)
                                        }
                                        exit = exit || stop
                                    }
                                }
                            }

                            // On overlap, the merged list reaches as far as the old one, so the
                            // old hasMore is kept.
                            if (exit) {
                                val oldHasMore = oldResult.getBoolean(true, "hasMore")
                                data.setBoolean(oldHasMore, "hasMore")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Page load: the items go into the cached result itself, while the returned data
                // holds only this page.
                val res = getCacheData(*args)
                if (res != null) {
                    val arr = res.getArray(arrayName)

                    if (len == 0) {
                        res.setBoolean(false, "hasMore")
                    } else {
                        for (i in 0 until len) {
                            try {
                                arr.put(array.getJSONObject(i))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        res.setBoolean((len == limit), "hasMore")
                    }
                } else {
                    // With nothing cached to append to, the reply is marked 600 and logged.
                    data.code_raw = 600
                    Logger.send("ErrorRequest", "600 in BaseRequestLimitOffsetDynamic", javaClass.name)
                }
            }
        }

        return data
    }

    /**
     * Нужно ли сохранять ответ сервера?
     *
     * @param args аргументы
     * @return признак того, что сохранить результат необходимо
     */
    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }
}
