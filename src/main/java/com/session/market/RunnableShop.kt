/*
 * Runnable that opens a shop view on the runned shell and picks the tab from ext or from the
 * runned URL. No tab or showcase opens tab 0, cart opens tab 1 and orders opens tab 2. Any other
 * value does nothing. For cart, a numeric order parameter first fills the basket through a
 * progress request, and the view opens afterwards; a missing or non-numeric order opens the cart
 * directly.
 */
package com.session.market

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.market.api.RequestMarketBasketFromOrder

@Keep
class RunnableShop(val shopId: Int, val ext: String?) : Runnable {
    override fun run() {
        val shell = Urls.runnedShell!!
        // The tab patterns ("/shop/%d/cart" ...) capture only the id, so the tab is read from the URL.
        val ext = ext ?: Urls.runnedUrl?.split('/')?.getOrNull(3)
        when {
            ext == null || ext == "showcase" -> {
                MarketHelper.createMarketView(shell.context, shopId, 0)
                { shell.addContent(it) }
            }
            ext == "cart" -> {
                val order = Urls.runnedMap?.get("order")?.toIntOrNull()
                if (order != null) {
                    // fill the basket from the given order before opening the cart
                    showProgress (
                        RequestMarketBasketFromOrder, Args(shopId, order)
                    ) {
                        MarketHelper.createMarketView(shell.context, shopId, 1)
                        { shell.addContent(it) }
                    }
                } else {
                    MarketHelper.createMarketView(shell.context, shopId, 1)
                    { shell.addContent(it) }
                }
            }
            ext == "orders" -> {
                MarketHelper.createMarketView(shell.context, shopId, 2)
                { shell.addContent(it) }
            }
        }
    }
}
