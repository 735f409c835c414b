/*
 * Shows an order's invoice in a WebView. It requests the order details for the market and order
 * ids, loads the returned invoice_link, and keeps that link so the share icon can send the same
 * address. Until a link arrives, the share icon does nothing.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.session.core.components.setRequest
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.CoreStarter
import com.session.market.MarketDrawableIds
import com.session.market.api.RequestMarketOrderDetails
import com.garraria.AppInfo
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor")
class UIScreenInvoiceUrl(
    context: Context, private val marketId:Int, private val orderId: Int): BaseScreen(context) {

    override fun getInAppUrl(): String = "/invoice/"+marketId+"/"+orderId

    private val webView = WebView(context).apply {
        settings.userAgentString = AppInfo.getUserAgent()
        settings.setSupportZoom(true)
    }
    private var url: String? = null
    init {
        addView(webView, LPR.createMatch().get())
        setRequest(RequestMarketOrderDetails, Args(marketId, orderId)) { data ->
            data.getString(null, "invoice_link")?.let {
                // Stored before loading so sharing works as soon as the page starts.
                url = it
                webView.loadUrl(it)
            }
        }.setNeedFirstRequest(false)
    }

    override fun getTitle(): CharSequence
        = getStr("invoice")
    override fun getIcons(): ArrayList<DataShellIcon>? = arrayListOf(
        DataShellIcon(MarketDrawableIds.ic_action_share) {
            // With no link yet, the click has no effect.
            url?.let { url -> CoreStarter.Share(context, null, url) }
        }
    )
}
