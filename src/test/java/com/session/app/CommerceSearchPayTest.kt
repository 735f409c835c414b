package com.session.app

import android.Manifest
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.session.core.activity.BaseActivity
import com.session.core.interfaces.Tinkoff
import com.session.tinkoff.ComponentActivityTinkoff
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Market search, card payment through the acquiring stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommerceSearchPayTest {
    private val buyer = "buyer@example.org"

    private fun start(who: String): AppDriver {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        return AppDriver().start(login = "$who:secret")
    }

    private fun obj(who: String, method: String, path: String, body: String? = null) = JSONObject(Backend.ok("$who:secret", method, path, body))

    private fun assertServed(mark: Int, part: String) =
        assertTrue("$part in ${Backend.served(mark)}", Backend.served(mark).any { it.contains(part) && it.endsWith("-> 200") })

    @Test
    fun m5TypedQueryIsSuggestedAndTheSubmittedOneFindsTheGoods() {
        val d = start(buyer)
        // the device lets the app know where it is (the search sorts by distance, else asks for the location)
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // where the market's search icon leads: the search screen on its market tab (/shop/search)
        d.open("/search?page=/shop/search")
        var m = Backend.mark()
        d.type("Crois")
        d.settle(1000)
        assertServed(m, "GET /marketplace/suggest?_format=json&user_query=Crois")
        assertTrue(d.texts().toString(), d.texts().contains("Croissant (1)"))
        m = Backend.mark()
        d.views().filterIsInstance<EditText>().first { it.hasFocus() }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        d.settle()
        assertServed(m, "GET /marketplace/search?_format=json&user_query=Crois")
        // a result row: the good with its store
        assertTrue(d.texts().toString(), d.texts().any { it.contains("Croissant") && it.contains("Corner Bakery") })
    }

    @Test
    fun m10CardPaymentOfAnOrderPaysNothingWithoutAnAcquiringServer() {
        val d = start(buyer)
        val order = obj(buyer, "POST", "market/2/orders", """{"products":[{"goods":1,"quantity":1}],"payment_service":"card"}""")
        val id = order.getInt("id")
        // the payment screen's starter that the acquiring module registers (no screen of the app calls it)
        Tinkoff.openPaymentScreen(d.activity as BaseActivity, id, order.getJSONObject("store").getString("name"), order.getDouble("amount"))
        d.settle()
        // the screen's result is received by the activity that opened it
        assertNotNull((d.activity as BaseActivity).component(ComponentActivityTinkoff::class.java))
        assertEquals(2, obj(buyer, "GET", "market/2/orders/$id").getInt("payment_status"))
    }
}
