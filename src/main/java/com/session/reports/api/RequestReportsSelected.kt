/*
 * Loads selected reports for a set of ids and an optional account, reading the "items" array.
 * sendSync stamps each item of a successful reply with the time the request started. onMerge then
 * folds the reply into the cached items keyed by id, so repeated loads accumulate items instead of
 * replacing them. Requests time out after 60 seconds.
 */
package com.session.reports.api

import android.annotation.SuppressLint
import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.TimeUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestReportsSelected : RequestDynamic() {
    override fun getCacheType(): Int {
        return 2
    }

    /**
     * 5 * 60 * 1000 is 300000 milliseconds, five minutes.
     */
    @JvmField
    val TimeoutRequestReportsSelected = 5 * 60 * (1000).toLong()

    init {
        setArrayName("items", true)
    }

    override fun getMethod(vararg values: Any?): EMethod {
        return EMethod.Get
    }

    override fun getDomainArgsCount(): Int {
        return 1
    }

    override fun getUrl(vararg values: Any?): String {
        return getReportsSelectedUrl(values.getOrNull(0) as? Int, values.getOrNull(1) as? HashSet<String>)
    }

    // Merges cached and fresh items by id; fresh items replace cached ones
    @SuppressLint("UseSparseArrays")
    override fun onMerge(oldData: DataResultDynamic?, r: Request.Response<DataResultDynamic>?): DataResultDynamic {
        var map: HashMap<Int, DataItemDynamic>? = null
        // A null response or null old data contributes an empty map.
        val new_ = r?.data?.createMap("id", "items", null)
        if (oldData != null)
            map = oldData.createMap("id", "items", null)
        return DataResultDynamic().apply {
            // The old map is copied and fresh entries overwrite equal ids; for example cached ids
            // 1 and 2 with fresh ids 2 and 3 give 1, the fresh 2, and 3. Result order follows the
            // HashMap, not the reply.
            setJSONArray(JSONArray(HashMap(map ?: HashMap()).let {
                if (new_ != null) it.putAll(new_)
                it.values
            }.map { JSONObject(it.toString()) }), "items")
        }
    }

    // Stamps every received item with the time of the request
    @Throws(InterruptedException::class)
    override fun sendSync(vararg values: Any?): DataResultDynamic {
        // The time is taken before the call, so it marks when the request started, not when the
        // reply arrived.
        val requestTime = TimeUtils.getNow().time
        return super.sendSync(*values).also {
            if (it.isHttpOk) {
                it.itterate("items") { jo, _ ->
                    jo.setLong(requestTime, "time")
                    false
                }
            }
        }
    }

    override fun getContainer(vararg values: Any?): Any? {
        return null
    }

    private fun getReportsSelectedUrl(accountId: Int?, idList: HashSet<String>?): String {
        var res = ""
        if (idList != null) {
            for (s in idList) {
                // For example account 4 and ids a and b give selected?accountId=4&id[]=a&id[]=b,
                // in HashSet iteration order; without an account the query starts with ?id[]=a.
                res += (if (res.isEmpty()) "" else "&") + "id[]=" + s
            }
        }
        return CoreConst.Domain() + "reports/v2/selected" + (accountId?.let { "?accountId=$it&" }
                ?: "?") + res
    }

    override fun isNeedSave(vararg values: Any?): Boolean {
        return true
    }

    override fun getRequestTimeout(): Int {
        // 60 * 1000 is 60000 milliseconds.
        return 60 * 1000
    }
}
