/*
 * Shows one order's receipt as a list loaded from RequestMarketOrderDetails, with an
 * ask-a-question button and a pay button at the bottom. Each time the list function runs, it reads
 * the cached details and, on the main thread, sets button visibility, the gateway type and the
 * list's bottom margin so the visible buttons do not cover the list. Pay posts the existing order
 * and opens one of two buy screens depending on the gateway type; a locked response shows a dialog
 * instead.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.postMainThread
import com.session.core.extensions.visible
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.market.api.RequestMarketOrderDetails
import com.session.market.api.RequestMarketPostExistOrder
import com.session.market.api.RequestMarketPostNewOrder
import com.session.market.ui.tunnel.buy.UIScreenStoreAlmostBuy
import com.session.market.ui.tunnel.buy.UIScreenStoreBuy
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.image.BitmapProvider
import com.garraria.shorts.LPR
import com.garraria.updater.Request

@SuppressLint("ResourceType", "ViewConstructor")
class UIScreenStoreReceipt (context: Context, private val marketId: Int, private val orderId:Int): BaseScreen(context),
    BitmapProvider {
    override fun getTitle(): CharSequence
        = getStr("market_summary_title")
    override fun findBitmap(): Bitmap? = null
    override fun canNavigateToInAppUrl(): Boolean = true
    override fun getInAppUrl(): String ="/shop/"+marketId+"/order/"+orderId
    override fun getIcons(): ArrayList<DataShellIcon>? = null
    override fun getInAppContent(): String? = null
    override fun getInAppName(): String? = null

    /**
     * A single LayoutParams shared by the list; it is mutated in place and reassigned to apply
     * margin changes.
     */
    val lp = LPR.create().get()
    val listView = UISessionRequestRecycle(context)
    var gatewayType:String? = null
    val button: UIButtonMigration = UIButtonMigration(context).apply {
        id = 1
        setText(getStr("market_order_purchase_button"))
        click { pay() }
        gone()
    }
    val buttonAsk: UIButtonMigration = UIButtonMigration(context).apply {
        setText(getStr("market_receipt_ask_question_button_title"))
        click { EventsUtils.Event(Events.toContentUrl, "/support/order/"+orderId) }
        gone()
    }

    init {
        listView.setCustomGetListFunction { list, args ->
            val data = RequestMarketOrderDetails.getCacheData(*args)
            // buttons and list margin follow the cached order state
            postMainThread {
                data?.let{
                    // Reset first so repeated refreshes do not pile up margin; with both buttons
                    // shown it ends at HeightButton + HeightButton + d1.
                    lp.bottomMargin = 0
                    // When not_my is true, both buttons stay hidden and the margin stays 0.
                    if (it.getBoolean(false, "not_my")){
                        button.gone()
                        buttonAsk.gone()
                    }
                    else{
                        lp.bottomMargin += AppConst.HeightButton
                        buttonAsk.visible()
                        // A missing payment_status counts as 100; can_purchase then defaults to 1
                        // only for status 2 or 10. For example, status 2 with no can_purchase
                        // shows the pay button, while status 100 hides it; an explicit
                        // can_purchase value always wins.
                        val status = it.getInteger(100, "payment_status")
                        val canPurchase = it.getInteger( if (status==2 || status==10) 1 else 0, "can_purchase")
                        if ( canPurchase != 1) {
                            button.gone()
                        }
                        else{
                            lp.bottomMargin += AppConst.HeightButton + RealSizes.d1
                            // Set only when the pay button is shown; pay() reads it to pick the
                            // next screen.
                            this@UIScreenStoreReceipt.gatewayType = data.getString(null, "store", "gateway_type")
                            button.visible()
                        }
                    }
                    // Reassigning the params makes the view apply the changed margin.
                    this@UIScreenStoreReceipt.listView.layoutParams = lp
                }
            }
            // The list itself is returned unchanged; only the posted UI updates depend on the
            // cached data.
            list.getList(*args)
        }
        listView.setDataAsync(RequestMarketOrderDetails, marketId, orderId)
        addView(buttonAsk, LPR.create(AppConst.HeightButton).bottom().get())
        // The pay button sits directly above buttonAsk: its bottom margin is the ask button's
        // height plus d1.
        addView(button, LPR.create(AppConst.HeightButton).bottom().marginBottom(AppConst.HeightButton + RealSizes.d1).get())

        addView(listView, lp)
    }

    private fun pay() {
        showProgress(RequestMarketPostExistOrder, Request.Args(orderId)){ data->
            data.getString(null, "payment_url")?.let{
                // For the "email" gateway only the payment URL is passed on; any other gateway
                // gets the whole response.
                val screen = if (gatewayType=="email") UIScreenStoreAlmostBuy(
                    context,
                    marketId,
                    it
                )
                else UIScreenStoreBuy(context, marketId, data, false)
                EventsUtils.Event(Events.toContentUI, screen)
            }
        }.setOnError {
            // The handler returns true only for the locked code, after showing the dialog; every
            // other error returns false.
            if (it?.data?.code_raw == RequestMarketPostNewOrder.httpCodeLocked){
                DialogMessage.show(context,
                    getStr("market_locked_title"),
                    getStr("market_locked_text"))
                    .setImageResource("baba_market_locked_webp")
                true
            }
            else
                false
        }
    }
}
