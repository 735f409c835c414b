/*
 * Gives the shop and marketplace screens one search icon. Tapping it opens the shop search, inside
 * the general search page when that pattern can run, or directly otherwise.
 */
package com.session.marketsearch.components

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.components.IComponentScreen
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.garraria.RealSizes

@Keep
class ComponentScreenMarketSearch : IComponentScreen() {

    /**
     * The getter builds a new list on every read.
     */
    override val icons: ArrayList<DataShellIcon>? get() {
        return arrayListOf(
            DataShellIcon("ic_search_white_svg") {
                (if (Urls.canRunPattern("/search")) "/search?page=/shop/search" else "/shop/search").runUrl()
            }.also {
                it.iconSize = RealSizes.d24
            }
        )
    }

}
