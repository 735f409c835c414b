package com.session.marketsearch

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class MarketSearchPlugin : ISearchPlugin {

    override fun getSort(): Int = ISearchPlugin.shopSort

    override fun getTitle(): String = getStr("search_by_shop_or_product")

    /**
     * Must match the url that ModuleLoader registers and handles in searchUrlOpen.
     */
    override fun getUrl(): String = "/shop/search"

    override fun getIcon(): String = "ic_search_shop_svg"

}
