/*
 * Fetches a list page by page, counting from startPage, and keeps one growing cached array under
 * arrayName with "lastpage" and "hasMore" beside it. A trailing true arg from getUpdateArgs means
 * a refresh from startPage; a trailing false from getDownUpdateArgs asks for the page after the
 * cached lastpage. sendSync appends each loaded page into the cache and updates both fields, and
 * getUrl and hasMore read them back. isNeedSave allows saving only while the cached lastpage is
 * startPage or missing.
 */
package com.session.core.api

import com.garraria.Logger
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONException
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import java.util.ArrayList

/**
 * Базовый запрос с пагинацией через номер страницы
 */
abstract class BaseRequestPagedDynamic(
    /**
     * Стартовая страница отсчета
     */
    private val startPage: Int = 0
) : RequestDynamic(), IListRequest {

    /**
     * When true, a 404 reply becomes a successful empty page.
     */
    var has404fix: Boolean = false

    abstract override fun getList(vararg args: Any?): ArrayList<*>

    /**
     * A request counts as a refresh if it has no args, has exactly domainArgsCount args when
     * cacheType is 2, or ends with true.
     */
    private fun isUpdate(vararg args: Any?): Boolean =
        args.isEmpty() || (cacheType == 2 && args.size == domainArgsCount) || args[args.size - 1] == true

    /**
     * Возвращает аргументы, подтягивающие данные вниз/вверх
     */
    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args, false)

    /**
     * Возвращает аргументы, обновляющие данные
     */
    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args, true)

    /**
     * Перегруженный getUrl - вставляет номер страницы
     */
    protected abstract fun getUrl(page: Int, vararg args: Any?): String

    override fun getUrl(vararg args: Any?): String {
        // Refreshes and uncached requests get startPage; otherwise the request is for the page
        // after the cached lastpage (0 if missing), so startPage 1 with lastpage 3 requests page
        // 4.
        val page: Int = if (isUpdate(*args) || !hasCache(*args)) {
            startPage
        } else {
            val data = getCacheData(*args)

            // получаем последнюю страницу
            val lastPage = data?.getInteger(null, "lastpage") ?: 0

            // устанавливаем номер следующей странцы
            lastPage + 1
        }

        return getUrl(page, *args)
    }

    /**
     * Возвращает флаг того, что запросы одного и того же источника могут подтягивать "предыдущие" данные
     */
    override fun hasMore(vararg args: Any?): Boolean {
        // получаем контейнер (кеш)
        val data = getCacheData(*args)

        // If there is no cache or no stored flag, no more pages are reported.
        return data?.getBoolean(null, "hasMore") ?: false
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
     * Нужно ли сохранять ответ сервера?
     *
     * В общем случае сохраняем только первую страницу
     *
     * @param args аргументы
     * @return признак того, что сохранить результат необходимо
     */
    override fun isNeedSave(vararg args: Any?): Boolean {
        // получаем контейнер (кеш)
        val data = getCacheData(*args)
        // получаем номер последней загруженной страницы
        val page: Int? = data?.getInteger(null, "lastpage") ?: startPage
        // If there is no cache or no lastpage, the value falls back to startPage, so saving is
        // allowed; once a page load has raised lastpage, saving is refused.
        return page == startPage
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
                // After a refresh, any non-empty page allows another, and the list restarts at
                // startPage.
                data.setBoolean((len != 0), "hasMore")
                data.setInteger(startPage, "lastpage")

                try {
                    val oldResult = getCacheData(*args)
                    if (oldResult != null) {
                        var exit = false
                        val oldArray = oldResult.getArray(arrayName)
                        if (oldArray != null && oldArray.length() > 0 && array.length() > 0) {
                            val oldObj = oldArray.getJSONObject(0)
                            val newObj = array.getJSONObject(0)
                            // старые данные дописываются только если первые элементы совпадают
                            if (isIdEqual(newObj, oldObj)) {
                                // Every old item whose id is not in the server page is appended;
                                // len is fixed before this, so appended items are not compared.
                                // New [6,5] with old [5,4,3] fails the first-item check and keeps
                                // only [6,5]; new [5,4] with old [5,4,3] gives [5,4,3].
                                var oldLen = oldArray.length()
                                if (oldLen > 0) {
                                    loop@ for (i in 0 until oldLen) {
                                        val oldItem = oldArray.getJSONObject(i)
                                        var stop = false
                                        if (len > 0) {
                                            for (j in 0 until len) {
                                                val newItem = array.getJSONObject(j)
                                                if (isIdEqual(newItem, oldItem)) {
                                                    stop = true
                                                    break
                                                }
                                            }
                                        }

                                        if (!stop) {
                                            array.put(oldItem)
                                        }

                                        exit = exit || stop
                                    }
                                }

                                // Pages matched, so the old lastpage and hasMore are restored
                                // (defaulting to startPage and true), and later page loads
                                // continue after them.
                                if (exit) {
                                    data.setInteger(oldResult.getInteger(startPage, "lastpage"), "lastpage")

                                    val oldHasMore = oldResult.getBoolean(null, "hasMore")
                                    data.setBoolean(oldHasMore ?: true, "hasMore")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val res = getCacheData(*args)
                if (res != null) {
                    val arr = res.getArray(arrayName)
                    // lastpage advances even for an empty page, counting from 0 when missing.
                    res.setInteger(res.getInteger(0, "lastpage") + 1, "lastpage")
                    // Any non-empty page keeps hasMore true; only an empty page clears it.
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
                        res.setBoolean(true, "hasMore")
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
}
