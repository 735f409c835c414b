/*
 * Defines the GET request that fetches mutual friends for a set of user ids, stamps each returned
 * item with a load time, and merges new items into the cached result by id. sendSync adds the
 * stamp only when the HTTP result is OK. onMerge then rebuilds a new items array from the union of
 * the old and new maps.
 */
package com.session.core_ui_item_friend

import android.annotation.SuppressLint
import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.TimeUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

internal object RequestMutualFriends : RequestDynamic() {
    init {
        setArrayName("items", true)
    }

    private fun getReportsSelectedUrl(users: HashSet<Int>): String {
        val idsStr = users.joinToString(",") { "$it" }
        // Example: users {3, 7} gives "friends/mutual-friends?users=3,7". The id order follows the
        // HashSet's iteration order, and an empty set leaves the parameter blank.
        return CoreConst.Domain() + "friends/mutual-friends?users=" + idsStr
    }

    /**
     * The first argument must be a HashSet<Int>. A missing or different first argument makes the
     * cast throw.
     */
    override fun getUrl(vararg args: Any?): String = getReportsSelectedUrl(args.getOrNull(0) as HashSet<Int>)

    override fun getContainer(vararg args: Any?): Any?  = null

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get

    override fun isNeedSave(vararg args: Any?): Boolean  = true

    override fun getCacheType(): Int  = 2

    @SuppressLint("UseSparseArrays")
    override fun onMerge(dynamic: DataResultDynamic?, result: Request.Response<DataResultDynamic>?): DataResultDynamic {
        val map: HashMap<Int, DataResultDynamic.DataItemDynamic>? = result?.data?.createMap("id", "items", null)
        val mapOld: HashMap<Int, DataResultDynamic.DataItemDynamic>? = dynamic?.createMap("id", "items", null)

        // New items replace cached items with the same id.
        val mergedMap: HashMap<Int, DataResultDynamic.DataItemDynamic> = HashMap(mapOld ?: HashMap())
        if (map != null) {
            mergedMap.putAll(map)
        }
        // The output order comes from HashMap iteration, not from the server's order.
        val list: ArrayList<JSONObject> = ArrayList(mergedMap.values.size)
        for (item in mergedMap.values) {
            // Each item is rebuilt from its string form as a new JSONObject for the new array.
            list.add(JSONObject(item.toString()))
        }

        val jArray = JSONArray(list)
        val resultNew = DataResultDynamic()
        resultNew.setJSONArray(jArray, "items")
        return resultNew
    }

    override fun getDomainArgsCount(): Int  = 0

    override fun getRequestTimeout(): Int  = 60 * 1000

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        // The time is read before the request is sent, so an item's time marks when loading
        // started, not when it finished.
        val now: Long = TimeUtils.getNow().time
        val result: DataResultDynamic = super.sendSync(*args)
        if (result.isHttpOk){
            // Mark every loaded item with the load time.
            result.itterate("items") { item, _ ->
                item.setLong(now, "time")
                false
            }
        }
        return result
    }
}
