package com.session.app

import android.webkit.WebView
import android.widget.TextView
import com.session.core.dialog.AbstractDialogView
import com.session.market.dialog.DialogBuyOk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** A card order from the cart is paid on its payment page (the stand-in's), and the app shows it paid. */
@RunWith(RobolectricTestRunner::class)
class CommerceCardPayTest {
    private val owner = "owner@example.org"
    private val buyer = "buyer@example.org"

    private fun obj(who: String, method: String, path: String, body: String? = null) = JSONObject(Backend.ok("$who:secret", method, path, body))

    private fun tapKey(d: AppDriver, key: String) = d.tap(d.texts().last { it.equals(key, ignoreCase = true) })

    @Test
    fun m3CardOrderFromTheCartIsPaidOnItsPaymentPage() {
        // ids up to 5 name the app's own store kinds
        var sid = 0
        while (sid <= 5) sid = obj(owner, "POST", "market/personal-store", """{"name":"Card store","category":1,"currency":1}""").getInt("id")
        val goods = obj(owner, "POST", "market/goods", """{"store_id":$sid,"name":"Teapot","price":70.0,"quantity":10,"is_deliverable":false}""").getInt("id")
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        val d = AppDriver().start(login = "$buyer:secret")
        d.open("/goods/$goods")
        tapKey(d, "MARKET_BUY_BUTTON")
        d.open("/shop/$sid/cart")
        // checkout: nothing to deliver and no bonus to choose, so the summary; then the purchase
        tapKey(d, "MARKET_CHECKOUT_BUTTON")
        assertEquals("UIScreenStoreSummary", d.screen?.javaClass?.simpleName)
        tapKey(d, "MARKET_ORDER_PURCHASE_BUTTON")
        assertEquals("UIScreenStoreBuy", d.screen?.javaClass?.simpleName)
        val web = d.views().filterIsInstance<WebView>().single()
        val page = shadowOf(web).lastLoadedUrl
        val id = Regex("/market/orders/(\\d+)/payment$").find(page)!!.groupValues[1]
        assertEquals(2, obj(buyer, "GET", "market/$sid/orders/$id").getInt("payment_status"))
        // the payer presses Pay on the page; the gateway's redirect goes through the screen's web client, as in a WebView
        val action = Regex("action=\"([^\"]+)\"").find(URL(page).readText())!!.groupValues[1]
        val pay = URL(Backend.url + action).openConnection() as HttpURLConnection
        pay.instanceFollowRedirects = false
        val success = pay.getHeaderField("Location")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, success))
        d.settle()
        // the paid state: the purchase's congratulation over the shell
        val shown = AbstractDialogView.Dialog.AllUI.filterIsInstance<DialogBuyOk>().flatMap { d.views(it) }.mapNotNull { (it as? TextView)?.text?.toString() }
        assertTrue(shown.toString(), shown.any { it == "buy_congr_text" })
        assertEquals(100, obj(buyer, "GET", "market/$sid/orders/$id").getInt("payment_status"))
        assertTrue(Backend.served().any { it.startsWith("GET /market/orders/$id/success") && it.endsWith("-> 200") })
    }
}
