/*
 * Describes the shop search entry offered to the search plugin list: its sort slot, localized
 * title, target URL and icon name.
 */
package com.session.marketsearch

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class MarketSearchPlugin : ISearchPlugin {

    override val sort: Int get() = ISearchPlugin.ShopSort

    override val title: String get() = getStr("search_by_shop_or_product")

    /**
     * Matches the URL that ModuleLoader maps and handles in searchUrlOpen.
     */
    override val url: String get() = "/shop/search"

    override val icon: String get() = "ic_search_shop_svg"

}
