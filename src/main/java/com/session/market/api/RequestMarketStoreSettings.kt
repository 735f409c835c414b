/*
 * Fetches the store settings list with a GET request and saves it. getList turns the cached
 * "items" into rows, numbers them and sets their grid spacing. It adds a placeholder row when a
 * cache exists but holds no items.
 */
package com.session.market.api

import com.session.core.AppConst
import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestMarketStoreSettings : RequestDynamic("RequestMarketStoreSettings"), IListRequest {

    private const val SubtypeMarketSettings = "SubtypeMarketSettingsRequestMarketStoreSettings"

    val subtypeMarketSettings: String
        get() = SubtypeMarketSettings

    init {
        setArrayName("items", true)
    }

    override fun getUrl(vararg args: Any?): String {
        return "${CoreConst.Domain()}market/store/settings"
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }

    override fun hasMore(vararg args: Any?): Boolean = false
    override fun getDownUpdateArgs(vararg args: Any?): Array<out Any?> = Request.EmptyArgs
    override fun getUpdateArgs(vararg args: Any?): Array<out Any?> = arrayOf(*args)

    override fun getList(vararg args: Any?): java.util.ArrayList<*> {
        val result = ArrayList<Any>()
        getCacheData()?.also { data ->
            result.addAll(data.createList("id", "items", subtypeMarketSettings).also {
                // The counter starts at 1, so three items get counter values 1, 2 and 3 in list
                // order.
                var number = 1
                it.forEach { item ->
                    item.setInteger(number++, "counter")
                    item.setItemOffset(AppConst.GridPadding1)
                }
            })
        }
        // The rows come from getCacheData() with no arguments, but the placeholder check uses
        // hasCache(*args), so the placeholder depends on whether a cache exists for the given
        // arguments.
        if (hasCache(*args) && result.isEmpty()) {
            result.add(DataItemNoDataFix())
        }
        return result
    }
}
