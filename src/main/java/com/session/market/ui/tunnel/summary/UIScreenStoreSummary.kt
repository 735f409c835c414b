/*
 * Runs the checkout summary screen for one market. On creation it previews the order through
 * RequestMarketPostNewOrder, shows a comment item and a spacer, and adds one or two purchase
 * buttons depending on the user's company role and the market's editable flag. Every button checks
 * the basket error first. proceedWithPayment may then compare the subscription budget against the
 * basket total before createOrder posts the order. The response either completes the purchase,
 * opens the payment URL externally or pushes a payment screen. After an external URL, orderId is
 * kept so onResume polls the order details until it sees a purchase or gives up.
 */
package com.session.market.ui.tunnel.summary

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap

import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.api.getRequestProfile
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress as showProgressOverlay
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ISubscriptionHelper
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.connectCTabs
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getSecondUIButton
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.CoreStarter
import com.session.core.utils.ResponceUtil
import com.session.market.BasketHelper
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketOrderDetails
import com.session.market.api.RequestMarketPostNewOrder
import com.session.market.data.DataItemStoreSummaryComment
import com.session.market.dialog.DialogBuyOk
import com.session.market.ui.tunnel.buy.UIScreenStoreAlmostBuy
import com.session.market.ui.tunnel.buy.UIScreenStoreBuy
import com.garraria.AbstractActivity
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.image.BitmapProvider
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

import java.util.ArrayList

/**
 * Only whether payment_by_wallet and payment_by_payout are non-null is used, sent as boolean
 * flags; their amounts are never read here. payDate is forwarded unchanged to both the preview and
 * the final order request.
 */
@SuppressLint("ViewConstructor")
class UIScreenStoreSummary(context: Context,
                           private val market: DataResultDynamic,
                           private val payment_by_wallet: Double? = null,
                           private val payment_by_payout: Double? = null,
                           private val payDate:String? = null
) : BaseScreen(context), IScreenGetUrl, AbstractActivity.ActivityHandler, BitmapProvider {
    /**
     * Taken once when the screen is constructed and sent with every createOrder call, so repeated
     * attempts from the same screen carry the same value.
     */
    private var randomId = getCurrentTime()
    /**
     * Falls back to 0 when the market data has no "id", and that 0 is then used for the basket and
     * every request.
     */
    val marketId = market.getInteger(null, "id") ?: 0
    /**
     * A non-null error on this basket blocks every purchase button and is shown as a warning
     * instead.
     */
    private val bh = BasketHelper.instance(marketId)
    /**
     * Set only when the payment URL is opened in an external browser; onResume starts polling only
     * while it is non-null.
     */
    private var orderId: Int? = null

    private val listView = getUIRecycle()

    private val listButtons = arrayListOf<UIButtonMigration>()

    /**
     * A missing gateway_type gives false, so the in-app payment screens are used.
     */
    private val isExternalBrowser = market.getString(null, "gateway_type").let {
        it == "external_browser" ||
        it == "external_android"
    }

    init {
        // Connected up front, only for external gateways, before any payment URL can be opened.
        if(isExternalBrowser){
            connectCTabs()
        }

        // Preview request with an empty comment, method 0 and no randomId. Its cached result later
        // supplies bank_transaction_sum for the payout warning.
        listView.setDataAsync(RequestMarketPostNewOrder, *Request.Args(
            marketId,
            RequestMarketAddress.cacheData.deliveryMethod?.getInteger(null, "id"),
            "",
            payment_by_wallet != null,
            payment_by_payout != null,
            0,
            payDate
        ))

        // The comment item must be in the adapter because createOrder reads the order comment back
        // from it.
        listView.setOnAdapterSet {
            // Комментарий
            it.add(DataItemStoreSummaryComment())

            // Пробел
            it.add(DataItemSpace(RealSizes.d5))
        }

        // Counts as a company only for business_company_role 1 or 2; a missing profile cache gives
        // false.
        val isCompany = getRequestProfile().getCacheData()?.business_company_role?.let { it == 1 || it == 2 } ?: false

        // Company users on an editable market get two buttons that pass explicit methods, 2 for
        // cash and 3 for terminal.
        if(isCompany && market.getBoolean(false, "editable")){
            getSecondUIButton().apply {
                setupWhiteButton()
                text = "paid_by_cash".getStr()
                click {
                    bh.error?.let{
                        DialogMessage.show(context, "warning".getStr(), it)
                    }?: run {
                        proceedWithPayment(2)
                    }
                }
            }
            getUIButton().apply {
                text = "paid_by_terminal".getStr()
                click {
                    bh.error?.let{
                        DialogMessage.show(context, "warning".getStr(), it)
                    }?: run {
                        proceedWithPayment(3)
                    }
                }
            }
        }else{
            // Everyone else gets a single button that passes a null method.
            getUIButton().apply {
                text = "market_order_purchase_button".getStr()
                click {
                    bh.error?.let{
                        DialogMessage.show(context, "warning".getStr(), it)
                    }?: run {
                        // Если выбранна оплата через вытаскивание денег, то предупреждаем что денег будет не хватать!
                        if(
                            (payment_by_wallet != null || payment_by_payout != null) && (RequestMarketPostNewOrder.cacheData?.getDouble(0.0, "bank_transaction_sum") ?: 0.0) > 0.0
                        ){
                            // Shown when wallet or payout money is used but the preview still has
                            // a positive bank_transaction_sum. For example, 20.0 shows the dialog,
                            // while 0.0 or a missing cache goes straight to payment. OK continues;
                            // cancel does nothing.
                            DialogMessage.show(
                                context,
                                "warning".getStr(),
                                "dialog_market_summary_payout_warning_message".getStr(),
                                false,
                                "ok".getStr(),
                                {
                                    proceedWithPayment(null)
                                },
                                "cancel".getStr(),
                                null
                            )
                        }else{
                            proceedWithPayment(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * For the CurrencySessia currency the order is sent with a null delivery. For any other
     * currency it uses the selected delivery method id.
     */
    private fun proceedWithPayment(paymentMethod:Int?) {
        if(market.getString(null, "currency") == IMarketHelper.CurrencySessia){
            // The let result is null when the IBillingHelper or its subscriptionApi is missing,
            // which routes to the direct createOrder below.
            val iBillingHelperNew2 = Helpers.get(IBillingHelper::class.java)?.subscriptionApi?.let{
                it.showProgress(Request.EmptyArgs){
                    // Если денег не хватает для покупки:
                    // Считаем сколько будет стоить сейчас закупка
                    val moneyBudget = it.getInteger(0, "budget_amount") ?: 0

                    // The basket total is the sum of count * cost. For example, 2 × 30.0 plus 1 ×
                    // 15.0 gives 75.0; with budget_amount 70 the no-sessions dialog opens and no
                    // order is created.
                    var costBasket = 0.0
                    bh.itemList.forEach {
                        costBasket += it.count * it.cost
                    }


                    if(moneyBudget < costBasket){
                        Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.dialogNoSessions(ISubscriptionHelper.EType.Recommendation)
                    }else{
                        createOrder(null, paymentMethod)
                    }
                }
            }

            if(iBillingHelperNew2 == null){
                createOrder(null, paymentMethod)
            }
        }else{
            createOrder(RequestMarketAddress.cacheData.deliveryMethod?.getInteger(null, "id"), paymentMethod)
        }
    }

    /**
     * Buttons are disabled before the request and re-enabled only on errors that are neither the
     * locked code nor 4xx. The comment sent is taken from the first DataItemStoreSummaryComment
     * with non-empty text, otherwise null.
     */
    private fun createOrder(delivery: Int?, method: Int?) {
        // Блокируем все кнопки
        listButtons.forEach{
            it.isEnabled = false
        }

        RequestMarketPostNewOrder.showProgress(Request.Args(marketId, delivery, (listView.adapter.firstOrNull{
            (it as? DataItemStoreSummaryComment)?.comment?.isEmpty() == false
        } as? DataItemStoreSummaryComment)?.comment,  payment_by_wallet != null, payment_by_payout != null, method, payDate, randomId)) {
                // Defaults to 0 when the response has no payment_status, which then falls into the
                // non-purchased branches.
                val paymentStatus = it.getInteger(0, "payment_status")
                val paymentUrl = it.getString(null, "payment_url")

                // покупка уже произведена
                if (paymentStatus == RequestMarketPostNewOrder.statusPurchased) {
                    // Already paid: the basket is cleared, a back request targets the store
                    // screen, and the success dialog gets the full response.
                    BasketHelper.instance(marketId).Clean()
                    sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
                    DialogBuyOk(context,false, null, it).show()
                } else {
                    if (paymentUrl != null) {
                        // The order id is kept so that returning to the app triggers polling in
                        // onResume.
                        if (isExternalBrowser) {
                            orderId = it.getInteger(null, "id")
                            CoreStarter.openSome(context, paymentUrl)
                        } else {
                            // This screen is tagged with UIBaseNavShell.IgnoreStack before the
                            // payment screen is pushed. The "email" gateway gets
                            // UIScreenStoreAlmostBuy with the URL; any other gateway gets
                            // UIScreenStoreBuy with the whole response.
                            this@UIScreenStoreSummary.setTag(UIBaseNavShell.IgnoreStack)
                            EventsUtils.Event(Events.toContentUI,
                                if (market.getString(null, "gateway_type") == "email") {
                                    UIScreenStoreAlmostBuy(context, marketId, paymentUrl)
                                } else {
                                    UIScreenStoreBuy(context, marketId, it, true)
                                }
                            )

                        }
                    } else {
                        // Neither purchased nor given a URL: the raw status is shown, and closing
                        // the dialog goes back to the store.
                        DialogMessage.show(context, "warning".getStr(), "Status: $paymentStatus")
                            .setCloseCallback {
                                sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
                            }
                    }
                }
        }.setOnError {
            // A missing code counts as 0 and re-enables the buttons. httpCodeLocked is matched
            // first, so it wins even if it lies within 400..499. Other 4xx codes show the server
            // error and leave the screen on close.
            when (it?.data?.code_raw ?: 0) {
                // Market locked
                RequestMarketPostNewOrder.httpCodeLocked -> {
                    DialogMessage.show(
                        context,
                        "market_locked_title".getStr(),
                        "market_locked_text".getStr()
                    )
                        .setImageResource("baba_market_locked_webp")
                }
                in 400..499 -> {
                    DialogMessage.show(context, "warning".getStr(), ResponceUtil.GetError(it))
                        .setCloseCallback {
                            sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
                        }
                }
                else -> {
                    // Разблокируем все кнопки
                    listButtons.forEach{
                        it.isEnabled = true
                    }

                }
            }
            // Every branch of the error callback returns true.
            true
        }
    }

    /**
     * Stops polling and removes the overlay started in onResume before clearing the basket and
     * going back, so no later poll fires on a finished order.
     */
    internal fun redirectToBasket() {
        service.stop()

        hideProgress()

        BasketHelper.instance(marketId).Clean()

        // Переходим к корзине
        sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
    }

    /**
     * Polls the details of orderId. The counter is incremented before each check, so only runs 1
     * and 2 send requests and run 3 stops the task. On run 1 an unpaid result or an error waits.
     * On run 2 either one calls redirectToBasket; a purchased result on any run redirects and
     * shows DialogBuyOk.
     */
    private val service = object : RepeatingTask(){
        var counter = 0
        override fun process() {

            if(++counter < 3){
                RequestMarketOrderDetails.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                    override fun onSuccess(response: Request.Response<DataResultDynamic>?) {
                        response?.data?.also {
                            val isPurchased = it.getInteger(null, "payment_status") == RequestMarketPostNewOrder.statusPurchased

                            if(isPurchased){
                                redirectToBasket()

                                // Показываем итог покупки
                                DialogBuyOk(context,false, null, it).show()
                            }else{
                                if(counter > 1){
                                    redirectToBasket()
                                }
                            }
                        }
                    }

                    override fun onError(response: Request.Response<DataResultDynamic>?) {
                        if(counter > 1){
                            redirectToBasket()
                        }
                    }
                }, marketId, orderId)
            }else{
                this.stop()
            }
        }

        // 5000 is returned here, while onResume starts the task with 1000.
        override fun getTimeout(): Int {
            return 5000
        }

    }

    /**
     * Built from marketId, so a market without an id yields "/shop/0/summary".
     */
    override fun getInAppUrl(): String {
        return "/shop/${marketId}/summary"
    }

    override fun getTitle() = "market_summary_title".getStr()

    /**
     * Together with the null name, icons and content below, this gives the screen no in-app
     * navigation target.
     */
    override fun canNavigateToInAppUrl() = false

    override fun isBlockBack(): Boolean {
        return false
    }

    override fun getInAppName(): String? {
        return null
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun getInAppContent(): String? {
        return null
    }

    /**
     * The list is refreshed each time the screen is attached, and the screen registers as an
     * AbstractActivity handler. Detaching unregisters it, so lifecycle callbacks arrive only while
     * it is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()

        AbstractActivity.AddHandler(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        AbstractActivity.RemoveHandler(this)
    }

    /**
     * Polling stops whenever the activity pauses, for example while the external payment page is
     * open.
     */
    override fun onPause() {
        service.stop()
    }

    override fun onResume() {
        // Polling starts only after an external payment was opened, and the overlay stays up until
        // redirectToBasket hides it.
        orderId?.let {
            showProgressOverlay()
            service.start(1000)
        }
    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun handle(what: Int, params: Any?) {

    }

    override fun findBitmap(): Bitmap? {
        return null
    }

    override fun onDestroy() {

    }

    /**
     * sideMargin is a shared layout size on the companion, readable without a screen instance.
     */
    companion object {
        val sideMargin = RealSizes.d24
    }
}
