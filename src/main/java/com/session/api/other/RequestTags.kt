/*
 * Fetches the user's tags from users/tags and keeps a list of their ids so that hasTag can answer
 * from memory. The list is built lazily in getCacheData, rebuilt after each OK fetch and cleared
 * with the cache; setTagLocal edits it and hands the cache to SendWithResult.
 */
package com.session.api.other

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.interfaces.IUserApi
import com.session.core.utils.Tags
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestTags : IUserApi.IRequestTags() {
    private var listOfIds: ArrayList<Int?> = ArrayList()
    private var idsLoaded = false
    var lastRequest: Long = 0
    var maxTrying = 3

    init {
        setArrayName("items", true)
        listOfIds = ArrayList()
        maxTrying = 3
    }

    private fun createListOfIds(dynamic: DataResultDynamic) {
        val list: MutableList<Int?> = ArrayList()
        // One entry per item, from getInteger with the keys colored_tag and id; an item may yield
        // null.
        dynamic.itterate("items") { item: DataResultDynamic.DataItemDynamic ->
            list.add(
                item.getInteger(
                    0,
                    "colored_tag",
                    "id"
                )
            )
        }
        listOfIds = list as ArrayList<Int?>
        idsLoaded = true
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }

    override fun clearCacheData(vararg args: Any?) {
        super.clearCacheData(*args)
        Tags.clear()
        listOfIds.clear()
        idsLoaded = false
        lastRequest = 0.toLong()
    }

    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "users/tags"
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun hasTag(tagId: Int?): Boolean {
        // On the test domain TAG_PARSELOG counts as set regardless of the list.
        if (tagId != null && tagId == Tags.TAG_PARSELOG.id && Core.TestDomain.get())
        {
            return true
        }
        if (hasCache()) {
            return listOfIds.contains(tagId)
        } else if (Core.Token.hasCache() && !hasRequest() && --maxTrying > 0) {
            // Reached only without a cache, with a cached token and no running request; the
            // pre-decrement allows two such fetches, 3 to 2 and 2 to 1, and clearCacheData does
            // not reset maxTrying.
            Send()
        }
        return false
    }

    override fun isSuccess(result: Request.Response<DataResultDynamic>): Boolean {
        return if (super.isSuccess(result)) {
            if (arrayName == null) true else {
                // A length of -1 for the array fails the response.
                val size: Int? = result.data!!.getLength(-1, arrayName)
                size != -1
            }
        } else false
    }

    override fun setTagLocal(tagId: Int, isSet: Boolean) {
        val cache: DataResultDynamic? = getCacheData()
        // Removing first keeps a single copy, e.g. setTagLocal(7, true) twice leaves one 7.
        listOfIds.remove(tagId)
        if (isSet) listOfIds.add(tagId)
        if (cache != null) SendWithResult(cache, null)
    }

    override fun getCacheData(vararg args: Any?): DataResultDynamic? {
        val result: DataResultDynamic? = super.getCacheData(*args)
        // The id list is built lazily from cached data when it has not been loaded yet.
        if (result != null && !idsLoaded) createListOfIds(result)
        return result
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        val old: DataResultDynamic? = getCacheData()
        if (old == null) listOfIds.clear()
        // Не чаще раза в 10 секунд, если есть кэш
        if (lastRequest > System.currentTimeMillis() - 1000 * 10 && old != null) {
            // E.g. with lastRequest at 100000 ms and now at 105000 ms, 100000 > 95000, so the
            // cached data is returned with code_raw set to 200.
            old.code_raw = 200
            return old
        }
        // Set before the call, so failed attempts also start the 10-second window.
        lastRequest = System.currentTimeMillis()
        val result: DataResultDynamic = super.sendSync(*args)
        if (result.isHttpOk) createListOfIds(result)
        return result
    }
}
