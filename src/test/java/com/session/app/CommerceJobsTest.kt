/*
 * Drives the app under Robolectric against the Backend HTTP service and checks that commerce
 * screens open from their in-app URLs, ask for the expected endpoints and follow the server's
 * state. The helpers get an access token for an account and call the backend directly, to seed
 * stores, goods, orders and gifts and to read back basket counts, budgets and order lists. A step
 * on screen takes Backend.mark() first and then searches Backend.served(mark), so only requests
 * made after the mark count. The tests after the divider check rules: cart sums, which orders are
 * listed, payout limits, unverified billing purchases and business payout links.
 */
package com.session.app

import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garraria.updater.DataResultDynamic
import com.garraria.modules.Helpers
import com.session.core.Urls
import com.session.core.interfaces.IAddReceiptHelper
import com.session.core.interfaces.api
import com.session.market.BasketHelper
import com.session.market.ui.stores.UIItemStoreMarketOrCategory
import com.session.payout.ui.PayoutParamsV2
import com.session.payout.ui.method.UIScreenPayoutBusinessMethod
import com.session.payout.ui.v4.UIScreenPayoutAmount
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Commerce (market search in CommerceSearchPayTest), then the rules they rest on (cart sums, order states, payout amounts, unpaid billing). */
@RunWith(RobolectricTestRunner::class)
class CommerceJobsTest {
    /**
     * The account that creates stores, goods and gifts; both accounts sign in with the password
     * secret.
     */
    private val owner = "owner@example.org"
    private val buyer = "buyer@example.org"

    /** Calls the stand-in as [who]; returns the status and the body. */
    private fun call(who: String, method: String, path: String, body: String? = null): Pair<Int, String> =
        Backend.call(Backend.token(who, "secret").getString("access_token"), method, path, body)
    /**
     * Drops the status and parses the body as a JSONObject, so a body that is an array makes it
     * throw; the marketplace and personal-store listings go through call instead.
     */
    private fun obj(who: String, method: String, path: String, body: String? = null) = JSONObject(call(who, method, path, body).second)

    /** A store of the owner's own (not id 1, the app's store) with goods at the given prices; returns its id and the goods ids. */
    private fun newStore(vararg prices: Double): Pair<Int, List<Int>> {
        // Base-36 nanoTime keeps names apart across tests and runs, e.g. nanoTime 1000 gives "rs".
        val tag = System.nanoTime().toString(36)
        // ids up to 5 name the app's own store kinds (1 the app store, 5 the sticker store)
        var sid = 0
        // Each pass creates one store, so on a backend whose next id is 4, stores 4 and 5 are
        // created and left unused and 6 is returned.
        while (sid <= 5) sid = obj(owner, "POST", "market/personal-store", """{"name":"Store $tag","category":1,"currency":1}""").getInt("id")
        // The goods ids come back in the order of the prices; each good has quantity 10.
        return sid to prices.mapIndexed { k, p -> obj(owner, "POST", "market/goods", """{"store_id":$sid,"name":"Item$k $tag","price":$p,"quantity":10}""").getInt("id") }
    }

    /** Signs in as [who]; the device has no browser service for custom tabs (Robolectric would hand a null one). */
    private fun start(who: String): AppDriver {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        return AppDriver().start(login = "$who:secret")
    }

    /**
     * Matches by substring only, whatever the status; assertServed also requires the "-> 200"
     * ending.
     */
    private fun served(mark: Int, part: String) = Backend.served(mark).filter { it.contains(part) }
    /**
     * The message lists every request served since the mark, so a failure shows what was actually
     * called.
     */
    private fun assertServed(mark: Int, part: String) =
        assertTrue("$part in ${Backend.served(mark)}", served(mark, part).any { it.endsWith("-> 200") })
    /**
     * The simple class name of the top screen, or null when there is none.
     */
    private fun screen(d: AppDriver) = d.screen?.javaClass?.simpleName
    /**
     * Texts are compared ignoring case, and the last match is tapped when a key appears more than
     * once; last throws if the key is not on screen.
     */
    private fun tapKey(d: AppDriver, key: String) = d.tap(d.texts().last { it.equals(key, ignoreCase = true) })
    /**
     * A double read from budget/transfer; callers compare it with a tolerance of 0.001.
     */
    private fun budget(who: String) = obj(who, "GET", "budget/transfer").getDouble("budget_amount")

    /** The store cards on screen: the name and the cashback each shows. */
    private fun cards(d: AppDriver) = d.views().filterIsInstance<UIItemStoreMarketOrCategory>()
        .associate { it.data.getString("", "name") to it.data.getString(null, "kick_loyalty_settings") }

    @Test
    fun m1MarketplaceListsStoresByCategory() {
        val d = start(buyer)
        // Each triple is the URL to open, the request prefix that must be served with 200, and the
        // screen class expected.
        for ((url, req, cls) in listOf(Triple("/marketplace", "GET /marketplace?", "UIScreenMarketPlace"),
                Triple("/marketplace/categories", "GET /directory/store-categories", "UIScreenMarketPlaceCategories"),
                Triple("/marketplace/1", "GET /marketplace?category_id=1", "UIScreenMarketPlace"),
                Triple("/shop", "GET /market/store?", "UIScreenStores"),
                Triple("/shop/community/1", "GET /community/1/profile", "UIScreenCommunityStores"))) {
            // A fresh mark for each URL, so requests of an earlier screen can't satisfy a later
            // check.
            val m = Backend.mark()
            d.open(url)
            assertEquals(url, cls, screen(d))
            assertServed(m, req)
            // the seed store's card shows its cashback as a percent
            if (url in listOf("/marketplace", "/marketplace/1", "/shop/community/1")) assertEquals(url, "5%", cards(d)["Corner Bakery"])
        }
        // the list's handlers take an answer without a category too
        assertEquals(listOf<Any>(), org.robolectric.shadows.ShadowLog.getLogsForTag("ErrorRequestHandler").map { it.msg })
    }

    @Test
    fun m2StoreAndGoodsOpenFromTheirUrls() {
        // the seed store (its id is not one the app keeps for its own stores)
        val d = start(buyer)
        var m = Backend.mark()
        d.open("/shop/2")
        assertEquals("UIScreenStoreV3", screen(d))
        // The store screen must have fetched that store itself, not only have opened.
        assertServed(m, "GET /market/store/2")
        m = Backend.mark()
        d.open("/goods/1")
        assertEquals("UIScreenGoodsDetail", screen(d))
        assertServed(m, "GET /market/goods/1")
        assertTrue(d.texts().any { it.startsWith("Baguette") })
        // Amount and currency sign must be one text on screen, not two separate views.
        assertTrue("price with its currency code: ${d.texts()}", "90 ₽" in d.texts())
    }

    @Test
    fun m3BuyPutsGoodsInTheCartAndTheOrderOpens() {
        val (sid, goods) = newStore(40.0)
        val d = start(buyer)
        d.open("/goods/${goods[0]}")
        var m = Backend.mark()
        tapKey(d, "MARKET_BUY_BUTTON")
        assertServed(m, "POST /market/$sid/basket")
        // Read over the API, so it proves the tap reached the server and not only the local cart.
        assertEquals(1, obj(buyer, "GET", "market/$sid/basket").getInt("count"))
        m = Backend.mark()
        d.open("/shop/$sid/cart")
        assertServed(m, "GET /market/$sid/basket")
        // The order is created over the API with an empty body; the test checks only that the
        // order screen and the list load it.
        val order = obj(buyer, "POST", "market/$sid/orders", "{}").getInt("id")
        m = Backend.mark()
        d.open("/shop/$sid/order/$order")
        assertEquals("UIScreenStoreReceipt", screen(d))
        assertServed(m, "GET /market/$sid/orders/$order")
        m = Backend.mark()
        d.open("/shop/$sid/orders")
        // The trailing "?" requires the list request to carry a query string.
        assertServed(m, "GET /market/$sid/orders?")
    }

    @Test
    fun m4OwnStoreSettingsAndCard() {
        val (sid, _) = newStore(10.0)
        val d = start(owner)
        var m = Backend.mark()
        d.open("/shop/settings")
        assertEquals("UIScreenStoreSettingsDynamic", screen(d))
        assertServed(m, "GET /market/store/settings")
        m = Backend.mark()
        d.open("/shop/card/$sid")
        assertEquals("UIScreenStoreCard", screen(d))
        assertServed(m, "GET /market/store/$sid/profile")
    }

    @Test
    fun m6AppStoreShowsCardsAndBudgetAndBuysNothing() {
        // Clears owned purchases left by another test, so none is reported while this one runs.
        BillingClient.setOwnedPurchasesForTest(null)
        val d = start(buyer)
        var m = Backend.mark()
        d.open("/shop/sessia")
        assertEquals("UIScreenSessiaStore", screen(d))
        assertServed(m, "GET /recharge-cards")
        assertServed(m, "GET /price-list")
        val before = budget(buyer)
        m = Backend.mark()
        // The price button is taken as the last clickable view inside the first recharge row.
        val price = d.views().first { it.javaClass.simpleName == "UIItemRecharge" }.let { d.views(it) }.last { it.hasOnClickListeners() }
        price.performClick(); d.settle()
        // With no purchase made, clicking must neither post a recharge nor change the budget.
        assertTrue(served(m, "POST /recharge-cards").isEmpty())
        assertEquals(before, budget(buyer), 0.001)
        m = Backend.mark()
        d.open("/balance")
        assertEquals("UIScreenBudgetHistory", screen(d))
        assertServed(m, "GET /budget/history")
    }

    /**
     * Builds the amount screen directly with fixed parameters (currency 4, method 1, the given
     * limits), adds it to the main shell and types the amount into its first field with the cursor
     * at the end; the settles let it lay out before typing and handle the text afterwards.
     */
    private fun payoutScreen(d: AppDriver, min: Double, max: Double, typed: String, dest: Int? = null, balance: Double = 500.0): View {
        val v = UIScreenPayoutAmount(d.activity, PayoutParamsV2(currencyId = 4, balance = balance, methodId = 1, methodName = "Bank card",
            methodMin = min, methodMax = max, destinationId = dest, strCurrency = "B"))
        Urls.shellMain()!!.addContent(v)
        d.settle(500)
        d.views(v).filterIsInstance<android.widget.EditText>().first().apply { setText(typed); setSelection(typed.length) }
        d.settle(500)
        return v
    }

    @Test
    fun m7PayoutGoesFromAmountToConfirmToSuccess() {
        // The destination is created first so the payout has one to target.
        val dest = obj(buyer, "POST", "payout/v2/addDestination", """{"method_id":1,"number":"4000000000000002"}""").getInt("id")
        val d = start(buyer)
        var m = Backend.mark()
        d.open("/payout")
        assertEquals("UIScreenPayoutV3", screen(d))
        assertServed(m, "GET /payout/v2/payoutOptions")
        assertServed(m, "GET /payout/v2/history")
        val before = budget(buyer)
        payoutScreen(d, 1.0, 1000.0, "7", dest)
        tapKey(d, "continue_")
        assertEquals("UIScreenPayoutConfirm", screen(d))
        m = Backend.mark()
        // The first continue only leads to the confirmation; this second one sends the payout.
        tapKey(d, "continue_")
        assertServed(m, "POST /payout/v2/addPayout")
        assertEquals("UIScreenPayoutSuccess", screen(d))
        // Typed "7" must take exactly 7 from the budget.
        assertEquals(before - 7, budget(buyer), 0.001)
    }

    @Test
    fun m8GiftOpensWithItsDeliveryCostAndFromItsStoreOnTheMap() {
        // a gift of the seed's store, which has a place on the map (its id read by its name)
        val sid = JSONArray(call(owner, "GET", "marketplace").second).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .single { it.getString("name") == "Corner Bakery" }.getInt("id")
        val name = "Gift ${System.nanoTime()}"
        val gift = obj(owner, "POST", "market/personal-store/$sid/gifts", """{"name":"$name","left":3}""").getInt("id")
        // the user lets the app locate the device (else the map tab waits for that answer, and the gift opens there)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val d = start(buyer)
        var m = Backend.mark()
        // The delivery_cost_id of the link must be passed on in the gift request's query.
        d.open("/kick/$gift/get?delivery_cost_id=2")
        assertEquals("UIScreenKickGet", screen(d))
        assertServed(m, "GET /gifts/$gift?delivery_cost_id=2")
        m = Backend.mark()
        // the map asks for the markers of its region, finds the gift among its store's and opens it
        d.open("/kick/$gift", 6000)
        assertServed(m, "GET /marketplace/map?")
        assertEquals("UIScreenKickSwipe", screen(d))
        assertTrue(d.texts().toString(), d.waitForText(name))
    }

    @Test
    fun m9ReceiptIsLookedUpByItsQrThenAdded() {
        val d = start(buyer)
        Helpers.get(IAddReceiptHelper::class.java)!!.startAddReceiptTunnel(d.activity)
        d.settle()
        assertTrue(screen(d).toString(), screen(d)!!.startsWith("UIScreenAddReceipt"))
        val kicks = api.kicksApi
        // A lambda, so each call reads the seed store's pending count again.
        val pending = { JSONArray(call(owner, "GET", "market/personal-store").second)
            .let { a -> (0 until a.length()).map { a.getJSONObject(it) }.first { it.getInt("id") == 2 }.getJSONObject("counts").getInt("pending") } }
        // A QR whose tax number the backend does not know must come back as code 404.
        assertEquals(404, kicks.addCheque.SendInline(*kicks.ArgsAddChequeQR("t=20240101T1200&s=10.00&fn=0000000000", 0, null, null)).data.code_raw?.toInt())
        // the stand-in knows a store by the tax number in the receipt's QR (the seed store's)
        val qr = "t=20240101T1200&s=250.00&fn=7700000001&i=${System.nanoTime()}"
        // The i parameter changes on each run, so each run sends a QR string not sent before.
        val before = pending()
        // Mode 0 only looks the receipt up: the store and sum come back and the pending count
        // stays the same.
        val look = kicks.addCheque.SendInline(*kicks.ArgsAddChequeQR(qr, 0, null, null))
        assertEquals(2, look.data.getInteger(null, "order", "store", "id"))
        assertEquals(250.0, look.data.getDouble(null, "sum")!!, 0.001)
        assertEquals(before, pending())
        // Mode 1 adds the receipt, which raises the store's pending count by exactly one.
        assertTrue(kicks.addCheque.SendInline(*kicks.ArgsAddChequeQR(qr, 1, null, null)).isOk)
        assertEquals(before + 1, pending())
    }

    @Test
    fun m10WalletsAreAddedByTheirNumber() {
        val d = start(buyer)
        // The trailing space keeps "wallet/add " from matching the "wallet/add/cpt " request.
        for ((url, path) in listOf("/ico/addwallet" to "POST /ico/ethereum/wallet/add ", "/cpt/addwallet" to "POST /ico/ethereum/wallet/add/cpt ")) {
            d.open(url)
            // An address of "0x" plus 40 hex characters ("ab12" ten times).
            d.type("0x" + "ab12".repeat(10))
            // Marked after typing, so only the save request is checked.
            val m = Backend.mark()
            tapKey(d, "SAVE")
            assertServed(m, path)
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    fun cartCountsAndSumFollowPutsAndPops() {
        val (sid, goods) = newStore(30.0, 45.5)
        val d = start(buyer)
        val basket = BasketHelper.instance(sid)
        val a = DataResultDynamic.DataItemDynamic("""{"id":${goods[0]},"price":30.0}""")
        val b = DataResultDynamic.DataItemDynamic("""{"id":${goods[1]},"price":45.5}""")
        // one tap at a time, as a buyer would, each synced before the next
        for (tap in listOf({ basket.Put(a, null) }, { basket.Put(a, null) }, { basket.Put(b, null) }, { basket.Put(b, null) }, { basket.Pop(goods[1], false) })) { tap(); d.settle(1000) }
        // Taps trace: a, a, b, b, pop b gives 2 of a and 1 of b locally.
        assertEquals(2, basket.GetCount(goods[0], false))
        assertEquals(1, basket.GetCount(goods[1], false))
        val server = obj(buyer, "GET", "market/$sid/basket")
        assertEquals(3, server.getInt("count"))
        // The server agrees: count 3 and total 2 × 30.0 + 45.5 = 105.5.
        assertEquals(2 * 30.0 + 45.5, server.getDouble("total"), 0.001)
    }

    @Test
    fun orderListShowsPlacedAndPaidOrdersOnly() {
        val (sid, goods) = newStore(12.0)
        // A card order that is not yet paid, beside an order placed with no payment service.
        val online = obj(buyer, "POST", "market/$sid/orders", """{"products":[{"goods":${goods[0]},"quantity":1}],"payment_service":"card"}""").getInt("id")
        val placed = obj(buyer, "POST", "market/$sid/orders", """{"products":[{"goods":${goods[0]},"quantity":2}]}""").getInt("id")
        val d = start(buyer)
        d.open("/orders/$sid")
        // Ids read from the list the app keeps for this store's orders.
        val ids = { com.session.market.api.MarketApi.orders.getList(sid).mapNotNull { (it as? DataResultDynamic)?.getInteger(null, "id") } }
        // Before payment only the placed order is listed; the unpaid card order is left out.
        assertEquals(listOf(placed), ids())
        call(buyer, "GET", "market/orders/$online/pay")
        // The list is fetched again before ids are read, so the order paid just before now
        // appears.
        com.session.market.api.MarketApi.orders.SendInline(sid)
        assertEquals(setOf(placed, online), ids().toSet())
    }

    @Test
    fun payoutAmountMustLieWithinTheMethodLimits() {
        val d = start(buyer)
        // Limits 50 to 100: 20 is below, 70 inside and 150 above, so only 70 may enable continue.
        for ((typed, ok) in listOf("20" to false, "70" to true, "150" to false)) {
            val v = payoutScreen(d, 50.0, 100.0, typed)
            val button = d.views(v).last { (it as? android.widget.TextView)?.text?.toString()?.equals("continue_", true) == true }
            assertEquals(typed, ok, button.isEnabled)
        }
    }

    @Test
    fun anOwnedPurchaseTheServerCannotVerifyIsNeitherCreditedNorConsumed() {
        // An owned purchase (state 1) with a unique token and an empty signature.
        val purchase = Purchase("""{"orderId":"GPA.test-1","purchaseToken":"tok-${System.nanoTime()}","productId":"budget_100","purchaseState":1}""", "")
        BillingClient.setOwnedPurchasesForTest(listOf(purchase))
        try {
            val before = budget(buyer)
            val m = Backend.mark()
            // Started after the mark, so the requests the app makes at startup for this purchase
            // are captured.
            val d = start(buyer)
            d.settle()
            // At least one recharge post must be made, and each must get 402.
            assertTrue(Backend.served(m).toString(), served(m, "POST /recharge-cards").isNotEmpty() && served(m, "POST /recharge-cards").all { it.endsWith("-> 402") })
            assertEquals(before, budget(buyer), 0.001)
            var owned: List<Purchase>? = null
            BillingClient.newBuilder(d.app).build().queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, list -> owned = list }
            // The purchase is still owned afterwards, so it was not consumed.
            assertEquals(listOf(purchase.purchaseToken), owned?.map { it.purchaseToken })
        } finally {
            // Cleared even on failure, so later tests see no owned purchase.
            BillingClient.setOwnedPurchasesForTest(null)
        }
    }

    @Test
    fun businessPayoutLinksNameTheirStoreAndCurrency() {
        val d = start(owner)
        // two stores, one currency: each link leads back to its own store
        for (store in listOf(7, 8)) {
            // Stores 7 and 8 with currency 4; the link is parsed back with the screen's URL
            // pattern.
            val url = UIScreenPayoutBusinessMethod(d.activity, store, 4).getInAppUrl()
            assertEquals(listOf<Any?>(store, 4), Urls.getArgsByUrlAndPattern(url, "/payout/business/%d/%d")?.toList())
        }
    }
}
