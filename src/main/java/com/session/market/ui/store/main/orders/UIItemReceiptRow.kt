/*
 * Shows one purchased item on the receipt, with its name and a quantity suffix on the left and its
 * price on the right. Regular items get their price from MarketHelper.getShowcasePriceText.
 * Custom-currency items are built from the custom price and currency instead. changeData re-runs
 * setData, so bound updates render exactly like the first bind.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.session.market.MarketHelper
import com.session.market.data.DataBasketNewItemStatic
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseBindedViewItem

@SuppressLint("ResourceType")
class UIItemReceiptRow(context: Context) : BaseBindedViewItem<DataBasketNewItemStatic>(context), EventsUtils.EventHandler {

    private val colorRedConst = 0xFFDD4141.toInt()

    private var textLeft = TextView(context).apply {
        id = 1

        PaintsSessia.SetBlackCondensed(this, 14)
    }

    private var textRight = TextView(context).apply {
        id = 2

        PaintsSessia.SetBlackCondensed(this, 14)

        gravity = Gravity.RIGHT
    }

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        addView(
            textLeft, LPR
                .createWrap()
                .left().leftOf(textRight.id)
                .margins(
                    UIScreenStoreSummary.sideMargin,
                    RealSizes.d4,
                    RealSizes.d8,
                    RealSizes.d4
                )
                .get()
        )

        addView(
            textRight, LPR
                .createWrap()
                .right()
                .margins(
                    RealSizes.d8,
                    RealSizes.d4,
                    UIScreenStoreSummary.sideMargin,
                    RealSizes.d4
                )
                .get()
        )
    }

    override fun setData(data: DataBasketNewItemStatic) {
        val count = data.item.count

        // Only quantities above one get a suffix; for example, count 3 gives ", 3" followed by the
        // entity_short string, and count 1 gives nothing.
        val text2 = (if (count > 1) ", $count${getStr("entity_short")}" else "")

        // A null name leaves only the suffix.
        textLeft.text = (data.item.name ?: "") + text2

        // Regular prices pass cost, price, retail price, their currency values and text sizes 18,
        // 14 and 14 to MarketHelper.
        textRight.text = if (!data.item.isCustomCurrency) {
            MarketHelper.getShowcasePriceText(
                data.item.cost,
                data.item.price,
                data.item.retail_price,
                data.item.price_cv,
                data.item.currency,
                data.currency_cv,
                18,
                maxSize =  14,
                lineSize =  14
            )
        } else {
            // show_custom_currency takes precedence; custom_currency is used only when it is null.
            CharsStyler
                .create()
                .appendPriceText(
                    data.item.custom_price,
                    data.item.show_custom_currency ?: data.item.custom_currency,
                    16, Color.BLACK
                )
                .get()
        }
    }

    override fun changeData(d: DataBasketNewItemStatic) {
        setData(d)
    }

    override fun handle(event: Int, obj: Any?) {}

}
