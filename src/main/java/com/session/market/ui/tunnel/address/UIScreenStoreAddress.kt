/*
 * A market's address screen shows a delivery page and a pickup page as tabs under a dynamic header
 * with a gradient background. It loads a paired request, delivery countries plus
 * RequestMarketAddress, keyed by marketId. The first result creates both pages, and later results
 * update those same pages in place before the tab list is rebuilt. The pickup tab becomes the
 * default only when delivery has no countries and pickup has some.
 */
package com.session.market.ui.tunnel.address

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color

import com.session.core.components.setRequest
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.addGradientBackgroundDrawer
import com.session.core.interfaces.getApi
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.ui.shell.nav.BaseScreen
import com.session.market.api.RequestMarketAddress
import com.garraria.Paints
import com.garraria.ScreenUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request

import java.util.Locale

@SuppressLint("ViewConstructor")
class UIScreenStoreAddress(context: Context, val marketId: Int, private val dataMarket: DataResultDynamic) : BaseScreen(context) {
    private var pageDelivery: UIPageDeliveryForm? = null
    private var pagePickup: UIPagePickupForm? = null
    private val manager: IDynamicHeaderManager = setupDynamicHeader(
        heightTop, heightTop,
        DynamicHeaderManagerSettings(
            tabsStyle = DynamicHeaderManagerTabsStyle(
                namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.WHITE),
            )
        )
    )
    override fun getInAppUrl(): String {
        return "/shop/$marketId/address"
    }

    override fun getTitle(): CharSequence {
        return ScreenUtils.getStr("address")
    }

    /**
     * The args built in init nest marketId and EmptyArgs in the same order as the two paired
     * requests.
     */
    private val request = PairRequest(
        "UIScreenStoreAddressRequest",
        getApi().dictionaryApi.requestCountriesDelivery,
        RequestMarketAddress
    )
    companion object {
        // Kept in the companion so it already exists when manager is built during construction,
        // ahead of the instance fields.
        @JvmField
        val heightTop = DynamicHeaderManagerTabsStyle.defaultTabsHeight
    }

    init {
        manager.addGradientBackgroundDrawer()
        setRequest(
            request,
            Request.Args(Request.Args(marketId), Request.EmptyArgs)
        ) { data ->
            if(pageDelivery == null) {
                pageDelivery = UIPageDeliveryForm(context, marketId, dataMarket, data)
            } else {
                pageDelivery!!.update(data)
            }
            if(pagePickup == null) {
                pagePickup = UIPagePickupForm(context, marketId, dataMarket, data)
            } else {
                pagePickup!!.update(data)
            }
            // For example, delivery without countries and pickup with countries gives tab 1; if
            // both have countries, or neither has, tab 0 is used.
            manager.defaultPage = if((pageDelivery?.hasCountries != true) && pagePickup?.hasCountries == true) 1 else 0
            val pages = listOf(
                DataDynamicHeaderPage("/delivery_url", getStr("delivery").uppercase(Locale.ROOT)).apply { view = pageDelivery!! },
                DataDynamicHeaderPage("/pickup_url", getStr("selfdelivery").uppercase(Locale.ROOT)).apply { view = pagePickup!! },
            )
            // The list is rebuilt on every result but always wraps the same two page views,
            // delivery first.
            manager.pages = pages
        }.setShowCacheUntilProgress(true).setTransparentProgress()
    }

    /**
     * The top bar background is offset by the header's tab height.
     */
    override fun getTopbarBackgroundOffset(): Int {
        return DynamicHeaderManagerTabsStyle.defaultTabsHeight
    }
}
