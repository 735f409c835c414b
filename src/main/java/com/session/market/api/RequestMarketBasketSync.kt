/*
 * Keeps a market's basket on the server in line with the local BasketHelper instance for that
 * market. Callers build arguments with one of the Args functions. sendSync turns them into one or
 * more RequestMarketBasket calls, and onSuccess writes the server reply back into the same
 * instance. A failed request makes onError set isNeedResync. The next sendSync then rebuilds the
 * server basket from the local item list instead of running its own action.
 */
package com.session.market.api

import com.session.market.BasketHelper
import com.session.market.data.DataItemBasketMessage
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.Request.Response

object RequestMarketBasketSync : Request<DataResultDynamic>(DataResultDynamic::class.java, "RequestMarketBasketSync") {
    enum class Actions {
        Change,
        Delete,
        Sync,
        FromOrder
    }

    /**
     * Every argument array starts with marketId and then the action, which is the order that
     * sendSync, onSuccess and onError read back by index. The slots after that depend on the
     * action; for example, Change puts productId, value and currency at indexes 2 to 4.
     */
    fun ArgsChange(marketId: Int, productId: Int, value: Int, currency: String?): Array<Any?> = arrayOf(marketId, Actions.Change, productId, value, currency)
    fun ArgsDelete(marketId: Int): Array<Any?> = arrayOf(marketId, Actions.Delete)
    fun ArgsSync(marketId: Int): Array<Any?> = arrayOf(marketId, Actions.Sync)
    fun ArgsOrder(marketId: Int, order: Int): Array<Any?> = arrayOf(marketId, Actions.FromOrder, order)

    override fun sendSync(vararg args: Any?): DataResultDynamic? {
        val marketId = args[0] as Int
        val action = args[1] as Actions
        val instance = BasketHelper.instance(marketId)
        // While a resync is pending, the requested action is ignored. The server basket is
        // reconciled in two passes: first local counts are pushed to the server, then server
        // entries that have no local counterpart are zeroed.
        if (instance.isNeedResync) {
            var basketResp: Response<DataResultDynamic>? = RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsGet(marketId))
            if (basketResp?.data?.code_raw == 200) {
                val list = instance.itemList
                for (dataItem in list) {
                    var found = false
                    // The receiver is evaluated before the lambda runs, so iteration walks the
                    // fetched basket even after basketResp is replaced by newer post replies
                    // inside it.
                    basketResp!!.data.itterate("content") { data, state ->
                        val id = data.getInteger(0, "goods", "id")
                        val custom_currency = data.getString(null, "custom_currency")
                        // An entry matches only when both the product id and the custom currency
                        // agree, so one product in two currencies counts as two separate lines.
                        if (id != null && dataItem.productId == id && dataItem.custom_currency == custom_currency) {
                            val quantity = data.getInteger(0, "quantity")
                            if (quantity == null || quantity != dataItem.count) { // Если кол-во различно - обновляем и пересоздаем ответ
                                // A missing quantity also triggers this post, which sets the
                                // server count to the local one.
                                basketResp = RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsPost(marketId, id, dataItem.count, custom_currency))
                                if (basketResp?.data?.code_raw != 200)
                                    basketResp = null
                            }
                            found = true
                        }
                        false
                    }
                    if (!found) { // Если элемент не был найден - добавляем в корзину
                        basketResp = RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsPost(marketId, dataItem.productId, dataItem.count, dataItem.custom_currency))
                        if (basketResp?.data?.code_raw != 200)
                            basketResp = null
                    }
                    // The first failed post ends the resync at once, and the call returns null.
                    if (basketResp == null)
                        return null
                }
                // Шаг второй - удаляем из корзины то, чего в ней быть не долно
                basketResp!!.data.itterate("content") { data, state ->
                    val id = data.getInteger(0, "goods", "id")
                    val custom_currency = data.getString(null, "custom_currency")
                    // A server entry with no local item of the same id and currency is posted with
                    // quantity 0. On the first failure the iteration is broken off, and the call
                    // returns null.
                    if (list.find { it.productId == id && it.custom_currency == custom_currency } == null) {
                        basketResp = RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsPost(marketId, id!!, 0, custom_currency))
                        if (basketResp?.data?.code_raw != 200)
                            basketResp = null
                    }
                    if (basketResp == null)
                        state.setBreak()
                    false
                }
            } else {
                // A failed initial fetch makes the whole call return null.
                basketResp = null
            }
            return basketResp?.data
        } else {
            // With no pending resync, the action runs directly. Its reply is passed on only when
            // code_raw is 200; otherwise the result is null.
            return when (action) {
                Actions.Change -> {
                    val productId = args[2] as Int
                    val value = args[3] as Int
                    val custom_currency = args[4] as String?
                    RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsPost(marketId, productId, value, custom_currency))
                }

                Actions.Sync -> {
                    // Wait (up to 40 times) until this is the only pending request
                    var attempts = 0
                    // Each try sleeps 50 ms, so the wait gives up after about 40 × 50 = 2000 ms
                    // and fetches anyway.
                    while (getRequestsCount() != 1 && attempts++ < 40) {
                        sleep(50)
                    }
                    RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsGet(marketId))
                }

                Actions.Delete -> {
                    RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsDelete(marketId))
                }

                Actions.FromOrder -> {
                    val orderId = args[2] as Int
                    RequestMarketBasketFromOrder.SendInline(marketId, orderId)
                }
            }.data?.let { if (it.code_raw == 200) it else null }
        }
    }

    override fun onSuccess(response: Response<DataResultDynamic>) {
        super.onSuccess(response)
        val marketId = response.args[0] as Int
        val action = response.args[1] as Actions
        val instance = BasketHelper.instance(marketId)

        // The reply is applied only when hasRequest reports nothing pending, so intermediate
        // replies in a burst of calls are not written to the instance.
        if (!hasRequest()) {
            response.data.itterate("content") { data, state ->
                instance.ActualAfterSync(data)
                false
            }
            // Local items missing from the reply are dropped only when no resync is pending.
            // During a resync the local list is what the next sendSync pushes to the server.
            if (!instance.isNeedResync)
                instance.itemList.removeAll { itm ->
                    var ret = true
                    response.data.itterate("content") { dta, state ->
                        val id = dta.getInteger(0, "goods", "id")
                        val currency = dta.getString(null, "custom_currency")
                        if (id == itm.productId && itm.custom_currency == currency) {
                            ret = false
                            state.setBreak()
                        }
                        false
                    }
                    ret
                }

            // Установка статусов
            val walletStatusItem = response.data.searchItem("market_wallet_list") { item, state -> item.getInteger(0,"applying") == 1 }
            val walletLogs = response.data.createList("code", "market_wallet_list", null).filter { it.getInteger(0,"applying") == 2 }

            // Ranks message types for sorting: error 3, warning 2, notice 1, and anything else 0.
            fun getWeightType(type: String?): Int {
                return when (type) {
                    "warning" -> 2
                    "error" -> 3
                    "notice" -> 1
                    else -> 0
                }
            }
            instance.setSum(response.data.getDouble(null,"paid_sum"), response.data.getDouble(null,"content_cv_sum"), walletStatusItem, walletLogs,
                response.data.createList("description", "service_message_list", null)
                    .sortedWith(Comparator { a, b ->
                        val aa = getWeightType(a.getString(null,"type"))
                        val bb = getWeightType(b.getString(null,"type"))
                        // bb - aa sorts by descending weight. For example, notice, error, other
                        // becomes error, notice, other, and sortedWith is stable, so equal weights
                        // keep their order.
                        bb - aa
                    }).map { DataItemBasketMessage().also  { msg -> msg.code = it.getInteger(null,"code"); msg.type = it.getString(null,"type"); msg.text = it.getString("","description") } },
                response.data.getArray("pay_dates")?.let { arr ->
                    val ret = arrayListOf<String>()
                    // Only string elements of pay_dates are kept. If the array is absent, null is
                    // passed instead of a list.
                    for (i in 0 until arr.length()) {
                        (arr.get(i) as? String)?.let {
                            ret.add(it)
                        }
                    }
                    ret
                }
            )
        }
    }

    override fun onError(response: Response<DataResultDynamic>?) {
        super.onError(response)
        val marketId = response!!.args[0] as Int
        val instance = BasketHelper.instance(marketId)
        // Any failed request marks this market's basket for a full resync, which the next sendSync
        // performs in place of its own action.
        if (!instance.isNeedResync)
            instance.isNeedResync = true
    }
}
