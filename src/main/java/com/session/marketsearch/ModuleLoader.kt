/*
 * On load, sends four shop and marketplace screen paths to one component class, maps the shop
 * search URL to its screen, and registers the search plugin by class name. When the navigation
 * shell asks this loader to open a URL, it handles only the shop search path, by adding a new
 * search screen to the shell. For any other URL it returns false, meaning not handled.
 */
package com.session.marketsearch

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.components.Component
import com.session.core.components.ICoreModuleLoader
import com.session.core.ui.shell.nav.INavShell
import com.session.marketsearch.ui.UIScreenMarketSearch
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader() {

    override fun onLoad() {
        super.onLoad()

        Component.registerScreen("/shop", "com.session.marketsearch.components.ComponentScreenMarketSearch")
        Component.registerScreen("/marketplace", "com.session.marketsearch.components.ComponentScreenMarketSearch")
        Component.registerScreen("/marketplace/%d", "com.session.marketsearch.components.ComponentScreenMarketSearch")
        Component.registerScreen("/marketplace/categories", "com.session.marketsearch.components.ComponentScreenMarketSearch")

        Urls.registerUrl("/shop/search", "com.session.marketsearch.ui.UIScreenMarketSearch")

        Helpers.registerPlugin("com.session.core.interfaces.ISearchPlugin", "com.session.marketsearch.MarketSearchPlugin")

    }

    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        // Matching is exact, so "/shop/search?q=1" or "/shop/search/" falls through and returns
        // false.
        when (url) {
            "/shop/search" -> {
                shell.addContent(UIScreenMarketSearch(shell.context))
                return true
            }
        }
        return false
    }

}
