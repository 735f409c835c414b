/*
 * Lists a market's orders: the recycler loads MarketApi.orders for this market id, places a small
 * spacer after every order, and adds a single empty-state row when nothing came back. Tapping an
 * order opens its receipt screen. The companion registers UIItemOrder as the view for this
 * request's items.
 */
package com.session.market.ui.store.main.orders

import android.content.Context
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.market.api.MarketApi
import com.garraria.RealSizes
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.getLastErrorString

class UIPageStoreOrders2(
    context: Context, private val marketId: Int, ) : BaseScreen(context) {
    override fun getInAppUrl(): String ="/orders/"+marketId
    
    val listView: UISessionRequestRecycle = getUIRecycle()
    init {
        setBackgroundColor(0xFFF5FAFF.toInt())

        listView.setCustomGetListFunction { list, args ->
            list.getList(*args).flatMap { listOf(it, DataItemSpace(RealSizes.d4)) }.toMutableList().apply {
                // The empty row is added only when the request has a cached result, so no message
                // appears before any result exists; the last error text is preferred over the
                // generic "no_orders" string.
                if (isEmpty() && MarketApi.orders.hasCache(*args)) {
                    add(
                        DataItemNoDataFix(
                            getLastErrorString(
                                MarketApi.orders, *args
                            ) ?: getStr("no_orders")
                        )
                    )
                }
            }
        }

        listView.setOnItemClick { v, p, d ->
            (d as? DataResultDynamic.DataItemDynamic)?.getInteger(null, "id")?.let { id ->
                toContent(UIScreenStoreReceipt(context, marketId, id))
            }
        }
        listView.setData(MarketApi.orders, *Args(marketId))
    }

    companion object {
        /**
         * A companion object initializes with its outer class, so this registration runs before
         * the first instance calls setData.
         */
        init {
            ListVisualizer.Register(MarketApi.orders.name) { context -> UIItemOrder(context) }
        }
    }

    override fun getTitle(): CharSequence
        = getStr("orders")
}
