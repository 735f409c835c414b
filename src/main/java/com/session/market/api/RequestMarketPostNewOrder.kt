/*
 * Builds the POST request that places an order for one market's basket, with args[0] as the market
 * id in the URL and as the key into BasketHelper. The body lists each basket item, then adds
 * delivery and buyer fields taken from the cached RequestMarketAddress data, then payment options
 * and other fields from later positional arguments. The expected order is: 1 delivery method, 2
 * comment, 3 wallet flag, 4 payout flag, 5 payment service, 6 pay date and 7 random id. The order
 * is sent once: there is no paging and no down update.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.market.BasketHelper
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request
import com.garraria.updater.int_

object RequestMarketPostNewOrder : RequestMarketOrder() {

    /**
     * Public read-only views of the private constants below, so callers can compare delivery
     * methods, order status and the HTTP 423 response code.
     */
    val deliveryMethodPickup: Int
        get() = DeliveryMethodPickup
    val deliveryMethodAddress: Int
        get() = DeliveryMethodAddress
    val statusPurchased: Int
        get() = StatusPurchased
    val httpCodeLocked: Int
        get() = HttpCodeLocked

    private const val DeliveryMethodPickup = 1
    private const val DeliveryMethodAddress = 2
    private const val StatusPurchased = 100
    private const val HttpCodeLocked = 423

    override fun getUrl(vararg args: Any?): String = "${CoreConst.Domain()}market/${args[0]}/orders"
    override fun getMethod(vararg args: Any?): EMethod = EMethod.Post
    override fun getContainer(vararg args: Any?): Any? {
        val instance = JsonBuilder.create()

        instance.array("products")
        var isDeliverable = false
        for (item in BasketHelper.instance(args[0] as Int).itemList) {
            // The flag becomes true as soon as any basket item is deliverable and stays true, so a
            // single deliverable item is enough to add delivery fields.
            isDeliverable = isDeliverable or item.is_deliverable
            instance.add()
                .set("goods", item.productId)
                .set("quantity", item.count)
                .set("payment_by", item.custom_currency)
                .back()
        }
        // Closes the "products" array so that later set calls write to the top-level object
        // instead of the array.
        instance.back()

        // Without cached address data, no delivery or buyer fields are sent at all.
        RequestMarketAddress.getCacheData()?.let {address->
            if(isDeliverable) {
                if (address.inOffice)
                    instance.set("delivery_method", args.getOrNull(1) as? Int ?: deliveryMethodAddress)
                else {
                    instance.set("delivery_method", args.getOrNull(1) as? Int ?: deliveryMethodAddress)
                    // Takes the "id" of the first entry in the address server data, and is only
                    // sent when the address is not in an office.
                    instance.set("delivery_address", address.serverData.getInteger(0, "id"))
                }
            }

            (address.buyerAccount?.int_("user_id"))?.let { userId ->
                instance.set("buyer_user_id", userId.toInt())
            }

            // The account id is only sent when there is no buyer user id
            if (address.buyerAccount?.int_("user_id") == null)
                // Sends the buyer account id only when no buyer user id exists, so at most one
                // buyer identifier goes into the body.
                address.buyerAccount?.int_("id")?.let { accountId ->
                    instance.set("buyer_account_id", accountId.toInt())
                }
        }

        // Both payment flags default to false when the argument is missing or is not a Boolean.
        instance.set("payment_by_wallet", args.getOrNull(3) as? Boolean ?: false)
        instance.set("payment_by_payout", args.getOrNull(4) as? Boolean ?: false)
        // "payment_service" is left out entirely when argument 5 is absent or null.
        args.getOrNull(5)?.let { paymentSystem ->
            instance.set("payment_service", paymentSystem)
        }
        instance.set("pay_date", args.getOrNull(6))
        instance.set("random_id", args.getOrNull(7))
        instance.set("comment", args.getOrNull(2) as? String)

        return instance.toString()
    }

    override fun getDownUpdateArgs(vararg args: Any?): Array<out Any?> = Request.EmptyArgs

    override fun getUpdateArgs(vararg args: Any?): Array<out Any?> = arrayOf(*args)

    override fun hasMore(vararg args: Any?): Boolean = false

}
