/*
 * Builds the receipt view of one market order as a flat list of row items from the cached order
 * response. The list runs in this order: store header, the goods, then optional delivery, buyer,
 * discount, payment and tax rows each followed by a divider, then the total with an optional cv
 * line, a QR row, a footer, an invoice link and a tracking block. Subclasses supply the request
 * itself and the paging and update arguments. getList expects args[0] to be an Int that selects
 * the BasketHelper, and RequestMarketOrderDetails passes the order id as args[1].
 */
package com.session.market.api

import android.graphics.Color
import android.webkit.URLUtil

import com.session.core.api.RequestDynamic
import com.session.core.api.getRequestProfile
import com.session.core.data.DataItemTitle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.createPriceText
import com.session.core.extensions.str
import com.session.core.interfaces.IMapsHelper
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tests
import com.session.market.BasketHelper
import com.session.market.data.DataBasketNewItem
import com.session.market.data.DataBasketNewItemStatic
import com.session.market.data.DataDoubleText
import com.session.market.data.DataItemHeaderFooter
import com.session.market.data.DataItemPhoneNumber
import com.session.market.data.DataItemReceiptQr
import com.session.market.data.DataMarketBillTextPair
import com.session.market.ui.store.main.orders.DataItemDeliveryChat
import com.session.market.ui.store.main.orders.DataItemDeliveryMap
import com.session.market.ui.store.main.orders.DataItemInvoiceUrl
import com.session.market.ui.store.main.orders.DataItemSymbolDivider
import com.session.market.ui.store.main.orders.UIItemTracking
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

abstract class RequestMarketOrder : RequestDynamic(), IListRequest {
    companion object {
        const val SubtypeOrderItemTracking = "RequestMarketOrderSubtypeOrderItemTracking"

        /**
         * Registered in the companion init so the subtype is known to ListVisualizer before any
         * tracking items created with it in getList are shown; each maps to a UIItemTracking.
         */
        init {
            ListVisualizer.Register(SubtypeOrderItemTracking, ::UIItemTracking)
        }
    }

    /**
     * Paging and update arguments are left to each concrete request; RequestMarketOrderDetails
     * answers with no more pages, the raw args as update args and empty down-update args.
     */
    abstract override fun hasMore(vararg args: Any?): Boolean

    abstract override fun getUpdateArgs(vararg args: Any?): Array<out Any?>
    abstract override fun getDownUpdateArgs(vararg args: Any?): Array<out Any?>

    override fun getList(vararg args: Any?): ArrayList<Any> {
        val items = ArrayList<Any>()
        // With no cached response for these args the list stays empty, and
        // RequestMarketOrderDetails then turns that into a no-data row.
        val data = getCacheData(*args) ?: return items
        val helper = BasketHelper.instance(args[0] as Int)

        val currency = data.getString("", "store", "currency")
        // Label shown next to cv amounts; it falls back to the localized market_cv string when the
        // store gives no cv_showcode.
        val cv = data.getString("market_cv".str, "store", "cv_showcode")

        val storeName = data.getString("", "store", "name")
        items.add(DataItemHeaderFooter(1, storeName, 16))

        // Each content entry becomes a static basket row: the goods id seeds a DataBasketNewItem,
        // setFromOrder fills it from the entry through the helper, the store currency is set
        // afterwards, and the cv label is read from that entry's own store block.
        data.getItemsArray("id", null, false, "content", "{index}")?.forEach {
            val newItem = DataBasketNewItem(it.getInteger(0, "goods", "id"), 0)
            newItem.setFromOrder(it, helper)
            newItem.currency = currency
            val item = DataBasketNewItemStatic(newItem)
            item.currency_cv = it.getString("market_cv".str, "store", "cv_showcode")
            items.add(item)
        }

        items.add(DataItemSymbolDivider(1, "-", 12))

        // Counter for the divider rows after the goods list: the divider above uses 1 and each
        // optional section pre-increments, so with only address and discount present their
        // dividers get 2 and 3.
        var divider = 1
        val address = data.getString(null, "delivery_address")
        if (address != null) {
            val style = CharsStyler.create("market_delivery_address".str, 16, Color.BLACK).append("\n").append(address, 14, Color.BLACK)
            items.add(DataDoubleText(1, style.get(), 16))
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        // The delivery method item is reused later for the chat flag, the representative phone and
        // the static map, so a missing delivery_method hides all three.
        val deliveryType = data.getItem("id", null, "delivery_method")
        if (deliveryType != null) {
            items.add(DataDoubleText(2, CharsStyler.create("market_delivery_method".str).get(), 16, CharsStyler.create(deliveryType.getString("", "name")).get(), 14))
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        val orderedFor = data.getItem("id", null, "ordered_for")
        if (orderedFor != null) {
            val fio = orderedFor.getString("", "fio")
            val memberId = orderedFor.getString(null, "member_id")
            // The member id, when present, goes on its own line under the name; otherwise only the
            // name is shown.
            val mLine = memberId?.let { "\n$it" } ?: ""

            val fio15 = CharsStyler.simple(fio + mLine, 15, -10404866)

            items.add(DataMarketBillTextPair("market_buyer_account_title".str, fio15))
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        // Defaults to 0.0, so a missing discount hides the row just like a zero one; the wallet
        // and payout sums below are nullable and must also be above zero to show.
        val discountAmount = data.getDouble(0.0, "discount_amount")
        if (discountAmount > 0) {
            items.add(DataMarketBillTextPair("market_discount".str, createPriceText(discountAmount, currency, 15, Color.BLACK)))
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        val sumByWallets = data.getDouble(null, "sum_by_wallets")
        if (sumByWallets != null && sumByWallets > 0) {
            items.add(
                DataDoubleText(
                    3,
                    CharsStyler.create("market_bonus_payment_by_wallet".str).get(),
                    16,
                    createPriceText(sumByWallets, currency, 15, Color.BLACK),
                    15
                )
            )
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        val sumByPayout = data.getDouble(null, "sum_by_payout")
        if (sumByPayout != null && sumByPayout > 0) {
            items.add(
                DataDoubleText(
                    4,
                    CharsStyler.create("market_bonus_payment_by_payout".str).get(),
                    16,
                    createPriceText(sumByPayout, currency, 15, Color.BLACK),
                    15
                )
            )
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        val serverPayDate = data.getString(null, "server_pay_date")
        if (serverPayDate != null) {
            val dateChars = CharsStyler.create().append(serverPayDate, 13, Color.BLACK).get()
            items.add(DataMarketBillTextPair("screen_store_bonus_item_pay_date_title".str, dateChars))
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        // Unlike the sums above, any present tax value is shown, zero included.
        val taxPayment = data.getDouble(null, "total_tax")
        if (taxPayment != null) {
            val taxesChars = CharsStyler.create().appendPriceText(FormatHelper.getPrice(taxPayment, 5), currency, 16, Color.BLACK).get()
            items.add(DataMarketBillTextPair("taxes".str, taxesChars))
            items.add(DataItemSymbolDivider(++divider, "-", 12))
        }

        val cvSum = data.getDouble(0.0, "cv_sum")
        val totalSum = data.getDouble(0.0, "bank_transaction_sum")

        // The total is one text block: the bank transaction sum, then, when cv_sum is above zero,
        // a second line led by a transparent spacer and the cv amount with the cv label.
        val textChars = CharsStyler.create()
        textChars.appendPriceText(totalSum, currency, 17, Color.BLACK)
        if (cvSum > 0) {
            textChars.append("\n").append(" ", 18, Color.TRANSPARENT).appendPriceText(FormatHelper.getPrice(cvSum, 3), cv, 14, -10404866)
        }
        items.add(DataDoubleText(5, CharsStyler.create("market_product_total_v2".str.uppercase()).get(), 16, textChars.get(), 17))

        // QR content is the profile's member id and the total separated by a space, e.g. member 7
        // and total 150.0 give "7 150.0"; without cached profile data the first part is the text
        // null.
        val qrCode = "${getRequestProfile().getCacheData()?.member_id} ${totalSum}"
        items.add(DataItemReceiptQr(1, RealSizes.d120, qrCode))

        val id = data.getInteger(null, "id")
        // Date fallback order: server_payment_date as given, else payment_date parsed and
        // reformatted, else server_create_date, else create_date likewise, else an empty string.
        val payDate = data.getString(null, "server_payment_date")
                      ?: data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "payment_date")?.let { DateFormats.DayMonthYearTime.format(it) }
                      ?: data.getString(null, "server_create_date")
                      ?: data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "create_date")?.let { DateFormats.DayMonthYearTime.format(it) }
                      ?: ""

        // With an id, every %d in the short title template becomes the id (e.g. 42) and every %s
        // the chosen date; without an id only the date is used.
        val title = if (id != null) "market_order_title_short".str.replace("%d", id.toString()).replace("%s", payDate) else payDate
        val footerText = "market_receipt_footer_text".str + "\n" + title
        items.add(DataItemHeaderFooter(2, footerText, 14, false))

        val invoiceUrl = data.getString(null, "invoice_link")
        // The invoice row needs both a URL that URLUtil accepts and an order id; the URL itself is
        // not passed on, only the market id and order id.
        if (invoiceUrl != null && URLUtil.isValidUrl(invoiceUrl)) {
            if (id != null) {
                items.add(DataItemInvoiceUrl(helper.marketId, id))
            }
        }

        // tracking
        val tracking = data.getItemsArray("track_number", SubtypeOrderItemTracking, false, "track_info", "{index}")
        // Chat and map both also require an order id, which is why id and deliveryType are forced
        // non-null inside the block below.
        val chatEnabled = (deliveryType?.getBoolean(false, "delivery_type", "delivery_service", "is_chat_enabled") ?: false) && id != null
        val phoneRepresentative = deliveryType?.getString(null, "delivery_type", "delivery_service", "phone_representative")
        val hasMap = deliveryType != null && (Helpers.get(IMapsHelper::class.java)?.getStaticMapUrl(deliveryType) != null) && id != null
        // The tracking section, with its title, appears only when there is at least one tracking
        // entry, chat, representative phone or map.
        if (tracking.isNotEmpty() || chatEnabled || !phoneRepresentative.isNullOrBlank() || hasMap) {
            items.add(DataItemTitle("market_receipt_tracking_title".str, -10404866))
            var showSpace = false
            // showSpace puts a small spacer before each tracking and chat row except the first row
            // of the section.
            tracking.forEachIndexed { i, item ->
                if (showSpace)
                    items.add(DataItemSpace(RealSizes.d5))
                showSpace = true

                items.add(item)
            }
            if (chatEnabled) {
                if (showSpace)
                    items.add(DataItemSpace(RealSizes.d5))
                showSpace = true
                items.add(DataItemDeliveryChat(id!!))
            }
            if (!phoneRepresentative.isNullOrBlank()) {
                if (showSpace)
                    items.add(DataItemSpace(RealSizes.d5))
                items.add(DataItemPhoneNumber(phoneRepresentative, "market_receipt_item_call_delivery_title".str))
            }

            if (hasMap) {
                // When the Tests.MapInReceipt flag is on, fixed comment, image and coordinate
                // values are written into the delivery method item before the map row is built
                // from it.
                if (Tests.MapInReceipt && deliveryType != null) {
                    deliveryType.setString("Test", "comment")
                    deliveryType.setString("img/upload/delivery/cost/796154318ae3dabf0310c365896cc646.png", "image")
                    deliveryType.setDouble(55.7495, "lat")
                    deliveryType.setDouble(37.696425, "lng")
                }

                items.add(DataItemDeliveryMap(deliveryType!!))
            }
        }

        // A bottom spacer is added whenever cached data exists.
        items.add(DataItemSpace(RealSizes.d16))

        return items
    }

}
