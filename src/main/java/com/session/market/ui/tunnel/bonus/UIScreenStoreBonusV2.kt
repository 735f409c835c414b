/*
 * Builds the order-tunnel step where the buyer picks how to pay for a market order: from wallet
 * bonuses, from payout funds, or, in kicks mode, from one combined kicks option. Optionally the
 * buyer also picks a buyer account and a pay date. The payout options response, fetched alone or
 * with the agreements list, is stored by onSetValue in cachedValue. onSetValue then runs setList
 * to draw the checkboxes and requestAmounts to ask the order endpoint for the sums those choices
 * cover. When the reply arrives, setList runs again to show those sums. The button passes the
 * confirmed sums and pay date to the summary screen, warning first when a buyer account is set.
 */
package com.session.market.ui.tunnel.bonus

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import com.session.core.AppType
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.data.DataItemCheck
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IRegistrationHelper
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.loyaltyFormHelperOpt
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.ResponceUtil
import com.session.core.utils.Tags
import com.session.market.BasketHelper
import com.session.market.api.RequestFilterAccountsForSales
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketPostNewOrder
import com.session.market.api.RequestPayoutMarketOptions
import com.session.market.data.DataItemMarketPayDateSelector
import com.session.market.data.DataItemMarketUserSelector
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import com.garraria.updater.int
import java.util.ArrayList
import java.util.Locale

@SuppressLint("ViewConstructor")
class UIScreenStoreBonusV2(context: Context, private val market: DataResultDynamic) : BaseScreen(context) {
    /**
     * Falls back to 0 when the market has no "id", so the basket helper and requests still get a
     * value.
     */
    private val marketId = market.getInteger(null, "id") ?: 0
    private val bh = BasketHelper.instance(marketId)

    private val listView: UISessionRequestRecycle = getUIRecycle().also { it.isEnabled = false }
    /**
     * Set only by onSetValue. setList and the item handlers that call onSetValue(cachedValue)
     * would throw if they ran before the first options response arrived.
     */
    private lateinit var cachedValue: DataResultDynamic
    /**
     * On click, a warning is shown only when a sum is confirmed and a buyer account is selected.
     * Otherwise the flow goes straight to the summary screen.
     */
    private val uiButton = getUIButton().also {
        it.text = getStr("select")
        it.click {
            if (sumByWallets != null || sumByPayout != null) {
                val buyerAccount = RequestMarketAddress.getCacheData().buyerAccount
                if (buyerAccount != null) {
                    // The warning text is split on "%@" into up to three parts. The buyer's bold
                    // name and member id go after part 0, and the list of chosen account types
                    // goes after part 1.
                    val lst = getStr("market_buyer_id_warning_text").split("%@")
                    val sb = CharsStyler.create()
                    sb.append(lst[0])
                    lst.getOrNull(1)?.let { str ->
                        sb.appendBold(buyerAccount.getString("", "fio"))
                        sb.appendBold(" " + buyerAccount.getString("", "member_id"))
                        sb.append(str)
                    }
                    var accountsText = ""
                    sumByWallets?.takeIf { it > 0 }?.let {
                        accountsText += getStr("market_account_wallet_text")
                    }
                    // sumByPayout is only ever stored when above zero, so with both sums set this
                    // yields the wallet text, a comma, then the payout text.
                    sumByPayout?.let {
                        if (accountsText.isNotEmpty()) accountsText += ", "
                        if (it > 0) accountsText += getStr("market_account_payout_text")
                    }
                    lst.getOrNull(2)?.let { str ->
                        sb.append(accountsText)
                        sb.append(str)
                    }
                    // OK continues to the summary; cancel only closes the dialog.
                    DialogMessage.show(context, getStr("warning"), sb.get(), false, getStr("ok").toUpperCase(Locale.ROOT),
                        View.OnClickListener { toContent(UIScreenStoreSummary(context, market, sumByWallets, sumByPayout, payDate)) },
                        getStr("cancel").toUpperCase(Locale.ROOT)) { }

                } else {
                    toContent(UIScreenStoreSummary(context, market, sumByWallets, sumByPayout, payDate))
                }
            } else {
                toContent(UIScreenStoreSummary(context, market, sumByWallets, sumByPayout, payDate))
            }
        }
    }
    /**
     * These are read only inside the click lambda, at click time, so declaring them after uiButton
     * is harmless.
     */
    private var sumByWallets: Double? = null
    private var sumByPayout: Double? = null
    private var payDate: String? = null

    /**
     * Any buyer account left in the shared address cache is cleared when this screen is built, so
     * every visit starts without one.
     */
    init {
        RequestMarketAddress.getCacheData().buyerAccount = null
        // A DataItemCheck is toggled in place. Because it is the same object the adapter holds,
        // getPaymentBy sees the new state. If the amounts request fails, the toggle is undone and
        // the list is redrawn.
        listView.setOnItemClick { _, _, item ->
            (item as? DataItemCheck)?.let {
                it.value = !it.value
                requestAmounts({ setList() }) {
                    it.value = !it.value
                    setList()
                }
            }
            (item as? DataItemMarketPayDateSelector)?.let { dataItem ->
                dataItem.list.showSelector(context, getStr("screen_store_bonus_item_pay_date_spinner_dialog_title")) {
                    // Changing the pay date reruns onSetValue with the stored options, so the list
                    // and the sums are refreshed for that date.
                    payDate = dataItem.list[it]
                    onSetValue(cachedValue)
                }
            }
            if (Tags.TAG_MARKET_CAN_SET_BUYER_ACCOUNT.get()) {
                if (item is DataItemMarketUserSelector) {
                    // Business apps pick the buyer from the loyalty user search and copy its "id"
                    // into "user_id". Other apps pick from a queryable list of accounts for sales.
                    if (AppType.BUSINESS.isCurrent()) {
                        loyaltyFormHelperOpt?.showSearchUserDialog(context) { _, _, data ->
                            data.setInteger(data.int("id"), "user_id")
                            RequestMarketAddress.getCacheData().buyerAccount = data
                            onSetValue(cachedValue)
                        }
                    } else {
                        coreUi.showDialogQueryableRequest(context, RequestFilterAccountsForSales, Request.EmptyArgs, 1, getStr("dialog_screen_store_bonus_queryable_request_hint")) {
                            if (it is DataResultDynamic) {
                                RequestMarketAddress.getCacheData().buyerAccount = it
                                onSetValue(cachedValue)
                            }
                        }.let { dialog ->
                            dialog.setTitle(getStr("market_buyer_account_title"))
                            dialog.addCloseButton().click { dialog.hide() }
                            dialog.setLockBack(true)
                        }
                    }
                }
            }
        }
        // Handles the clear action raised from the buyer selector row: it drops the cached buyer
        // and redraws.
        listView.setActionListener(ActionClearBuyerAccount) { _, _, _ ->
            RequestMarketAddress.getCacheData().buyerAccount = null
            onSetValue(cachedValue)
        }
        // Without a company id, only the payout options are loaded. With one, the options and the
        // agreements are fetched as a pair.
        val companyId = market.getInteger(null, "companyId")
        if (companyId == null) {
            setRequest(RequestPayoutMarketOptions, Args(market.getInteger(0, "id"))) { onSetValue(it) }
        } else {
            val helper = Helpers.get(IRegistrationHelper::class.java)!!
            setRequest(PairRequest("RequestUIScreenStoreBonusV2", RequestPayoutMarketOptions, helper.agreementRequest),
                Args(Args(market.getInteger(0, "id")), Args(companyId))) { dr ->
                // An unsigned agreement has to be signed before the payment options are shown
                val unsigned = dr.data2!!.searchItem("items") { agreement, _ -> !agreement.getBoolean(true, "signed") }
                if (unsigned != null) {
                    // After signing, the screen sends a back event instead of continuing with the
                    // options.
                    toContent(helper.createScreenAgreementSign(context, unsigned) { sendEvent(Events.requestBack) })
                } else {
                    onSetValue(dr.data1!!)
                }
            }.setEveryAttachFirst(true)
        }
    }

    /**
     * Reads the checked options from the current adapter; each tag holds that option's available
     * amount. A checked kicks item with tag 12.5 returns (12.5, 12.5), so both payment flags are
     * sent as true. Otherwise the wallet (id 1) and payout (id 2) tags are returned, null when
     * unchecked or absent.
     */
    private fun getPaymentBy(): Pair<Double?, Double?> {
        val paymentByKicks = (listView.adapter.find { (it as? DataItemCheck)?.id == 3 && (it as? DataItemCheck)?.value == true } as? DataItemCheck)?.tag as? Double
        if (paymentByKicks == null) {
            val paymentByWallets = (listView.adapter.find { (it as? DataItemCheck)?.id == 1 && (it as? DataItemCheck)?.value == true } as? DataItemCheck)?.tag as? Double
            val paymentByPayout = (listView.adapter.find { (it as? DataItemCheck)?.id == 2 && (it as? DataItemCheck)?.value == true } as? DataItemCheck)?.tag as? Double
            return paymentByWallets to paymentByPayout
        }
        return paymentByKicks to paymentByKicks
    }

    /**
     * Draws the list at once with the sums already held, then draws it again once fresh sums
     * arrive.
     */
    private fun onSetValue(cachedValue: DataResultDynamic) {
        this.cachedValue = cachedValue
        setList()
        requestAmounts({ setList() })
    }

    /**
     * Sends the order request with the wallet and payout flags derived from getPaymentBy, the
     * selected delivery method id and payDate. A zero or negative sum in the reply clears the
     * stored value. A key missing from the reply leaves the previous value in place.
     */
    private fun requestAmounts(onDone: () -> Unit, onError:()->Unit = {}) {
        val paymentBy = getPaymentBy()
        showProgress(RequestMarketPostNewOrder, Request.Args(marketId, RequestMarketAddress.getCacheData().deliveryMethod?.getInteger(null, "id"), "", paymentBy.first != null, paymentBy.second != null, 0, payDate)) {
            it.getDouble(null, "sum_by_wallets")?.let { sumByWallets = it.takeIf { it > 0 } }
            it.getDouble(null, "sum_by_payout")?.let { sumByPayout = it.takeIf { it > 0 } }
            onDone()
        }.setOnError {
            // The rollback runs before any dialog, so the list is already restored while the
            // message shows.
            onError()
            // With no raw code the value is 0, so no dialog is shown. Only 4xx responses show the
            // error and then send a back event to the store screen.
            val code = it?.data?.code_raw ?: 0

            if (code in 400..499) {
                DialogMessage.show(context, getStr("warning"),
                    ResponceUtil.GetError(it),
                    false, getStr("ok").toUpperCase()) {
                    sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
                }
            }
            true
        }
    }

    private fun setList() {
        val uiList = ArrayList<Any>()
        uiList.add(DataItemSpace(RealSizes.d10))

        // Adds up the spendable wallet bonus in store currency. For example, amount 100, locked
        // 10, basket use 20 and rate 0.5 give (100 − 10 − 20) × 0.5 = 35. A missing rate counts as
        // 1.
        var sum = 0.0
        bh.getWalletBonus()?.let {
            it.forEach {
                val rate = it.getDouble(1.0, "rate_to_store_currency")
                val amount = it.getDouble(0.0, "amount")
                val lockedFunds = it.getDouble(0.0, "locked_funds")
                val basketUse = it.getDouble(0.0, "basket_use")
                sum += (amount - lockedFunds - basketUse) * rate
            }
        }
        val canPayout = cachedValue.getDouble(0.0, "canPayout")
        val rateToKicks = cachedValue.getDouble(0.0, "rate_to_kicks")

        val availableSum = canPayout + sum

        // Kicks mode replaces the wallet and payout rows with one option. It applies only when the
        // MLM menu tag is off and the options give a positive kicks rate.
        if (!Tags.TAG_MLM_MENU.get() && rateToKicks > 0) {
            // payment by kicks

            if (availableSum >= 0.01) {
                // Each checked state is read from the adapter about to be replaced, so choices
                // survive redraws. Before any list exists, kicks and payout start unchecked and
                // wallet starts checked.
                val isPaymentByKicks = listView.adapter.find { (it as? DataItemCheck)?.id == 3 }?.let { (it as? DataItemCheck)?.value } ?: false

                val kicksCharsStyler = CharsStyler.create().appendWithSize(getStr("pay_with_kicks"), 16)
                // Shows the server-confirmed total beside its kicks value. For example, 20 at rate
                // 3 shows as 60 KICKS. Below 0.01 the confirmed line is left out.
                val validatedSum = (sumByWallets ?: 0.0) + (sumByPayout ?: 0.0)
                if (validatedSum >= 0.01) {
                    kicksCharsStyler.append("\n").appendPriceText(validatedSum,
                            market.getString("", "currency"), 18, Color.BLACK)
                            .append(" (", 18, Color.BLACK)
                            .appendPriceText(validatedSum * rateToKicks,
                                    "KICKS", 18, Color.BLACK)
                            .append(")", 18, Color.BLACK)
                }
                kicksCharsStyler.append("\n")
                        .append(getStr("market_bonus_available") + " ", 14, 0xff999999.toInt())
                        .appendPriceText(availableSum, market.getString("", "currency"), 14, 0xff999999.toInt())
                        .append(" (", 14, 0xff999999.toInt())
                        .appendPriceText(availableSum * rateToKicks, "KICKS", 14, 0xff999999.toInt())
                        .append(")", 14, 0xff999999.toInt())

                uiList.add(DataItemCheck(3, kicksCharsStyler.get(), isPaymentByKicks).also {
                    // The tag carries the whole available amount: payout plus wallet balance.
                    it.tag = availableSum
                })
            }
        } else {
            // payment by bonus

            if (sum >= 0.01) {
                // Rows are added only when at least 0.01 is available, so tiny balances produce no
                // option.
                val isPaymentByWallet = listView.adapter.find { (it as? DataItemCheck)?.id == 1 }?.let { (it as? DataItemCheck)?.value } ?: true
                val walletCharsStyler = CharsStyler.create().appendWithSize(getStr("market_bonus_payment_by_wallet"), 16)
                sumByWallets?.let {
                    walletCharsStyler.append("\n").appendPriceText(it.toDouble(), market.getString("", "currency"), 18, Color.BLACK)
                }
                walletCharsStyler.append("\n")
                        .append(getStr("market_bonus_available") + " ", 14, 0xff999999.toInt())
                        .appendPriceText(sum, market.getString("", "currency"), 14, 0xff999999.toInt())

                uiList.add(DataItemCheck(1, walletCharsStyler.get(), isPaymentByWallet).also {
                    it.tag = sum
                })
            }

            // payment by payout

            if (canPayout >= 0.01) {
                val isPaymentByPayout = listView.adapter.find { (it as? DataItemCheck)?.id == 2 }?.let { (it as? DataItemCheck)?.value } ?: false
                // The payout amounts use the currency from the options response and fall back to
                // the market's currency.
                val total = cachedValue.getString(market.getString("", "currency"), "currency")
                val payoutCharsStyler = CharsStyler.create().appendWithSize(getStr("market_bonus_payment_by_payout"), 16)
                sumByPayout?.let {
                    payoutCharsStyler.append("\n").appendPriceText(it.toDouble(), total, 18, Color.BLACK)
                }
                payoutCharsStyler.append("\n")
                        .append(getStr("market_bonus_available") + " ", 14, 0xff999999.toInt())
                        .appendPriceText(canPayout, total, 14, 0xff999999.toInt())

                uiList.add(DataItemCheck(2, payoutCharsStyler.get(), isPaymentByPayout).also {
                    it.tag = canPayout
                })
            }
        }

        if (Tags.TAG_MARKET_CAN_SET_BUYER_ACCOUNT.get()) {
            // A spacer is added only when more than the leading spacer is already in the list.
            if (uiList.size > 1) uiList.add(DataItemSpace(RealSizes.d5))
            DataItemMarketUserSelector().also { item ->
                item.account = RequestMarketAddress.getCacheData().buyerAccount
                uiList.add(item)
            }
        }

        // When there are several dates, a selector is shown with the current payDate's index,
        // which is −1 when none is chosen. A single date is picked automatically, and an empty
        // list clears payDate. When the helper has no dates, payDate is left unchanged.
        val dates = bh.payDates
        if (dates != null) {
            if (dates.size > 1) {
                uiList.add(DataItemSpace(RealSizes.d5))
                val index = dates.indexOf(payDate)
                uiList.add(DataItemMarketPayDateSelector(index, ArrayList(dates)))
            } else if (dates.size == 1) {
                payDate = dates[0]
            } else payDate = null
        }

        listView.setAdapter(uiList)

        // When nothing but the leading spacer was added, the screen has nothing to offer and jumps
        // straight to the summary with no sums. Setting the tag makes this happen once, even
        // though setList runs again after the amounts arrive.
        if (uiList.size == 1 && tag != UIBaseNavShell.IgnoreStack) {
            tag = UIBaseNavShell.IgnoreStack
            toContent(UIScreenStoreSummary(context, market, null, null, payDate))
        }
    }

    override fun getInAppUrl() = "/shop/$marketId/additional"

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun getTitle(): CharSequence = getStr("market_additional_title")

    companion object {
        // Action key that ties the buyer selector's clear action to the listener registered in
        // init.
        const val ActionClearBuyerAccount = "UIScreenStoreBonus_ActionClearBuyerAccount"
    }
}
