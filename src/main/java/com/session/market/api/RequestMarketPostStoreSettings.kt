/*
 * Posts the chosen store ids to the store settings endpoint, using the same name string as the GET
 * request RequestMarketStoreSettings.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object RequestMarketPostStoreSettings : RequestDynamic("RequestMarketStoreSettings") {
    init {
        setArrayName("items", true)
    }

    override fun getUrl(vararg args: Any?): String {
        return "${CoreConst.Domain()}market/store/settings"
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Post
    }

    /**
     * Argument 0 must be an ArrayList<Int>; any other type fails the cast here.
     */
    override fun getContainer(vararg args: Any?): Any? {
        return JsonBuilder.create()
            .array("store_ids")
            .addAll(args[0] as ArrayList<Int>)
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }
}
