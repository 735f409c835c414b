/*
 * Shows a fixed receipt row with a localized invoice-link title and a gray arrow on the right, and
 * opens UIScreenInvoiceUrl when tapped. Both child views are built once and placed by id in the
 * init block. setData copies nothing into the views; the bound data is only read by the click
 * handler, which passes the market and order ids on.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.toContent
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemInvoiceUrl(context: Context) : BaseViewItem<DataItemInvoiceUrl>(context) {

    private val textView = TextView(context).apply {
        // Ids 1 and 2 only need to be unique within this item, because the layout rules use them
        // to put the title to the left of the arrow.
        id = 1
        PaintsSessia.SetBlack(this, 16)

        text = getStr("item_market_order_invoice_url_title")
    }

    private val imageView = ImageView(context).apply {
        id = 2

        setImageBitmap(ResourceBitmaps.get(MarketDrawableIds.ic_spinner_arrow_gray))
    }

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        addView(
            textView, LPR
                .createWrap()
                .left().leftOf(imageView.id)
                .margins(
                    UIScreenStoreSummary.sideMargin,
                    RealSizes.d16,
                    RealSizes.d16,
                    RealSizes.d16
                )
                .get()
        )

        addView(
            imageView, LPR
                .create(
                    RealSizes.d25,
                    RealSizes.d25
                )
                .right().centerV()
                .marginRight(
                    UIScreenStoreSummary.sideMargin
                )
                .get()
        )

        // The handler reads data when it is tapped, not when this view is built.
        click {
            toContent(UIScreenInvoiceUrl(context, data.marketId, data.orderId))
        }
    }

    override fun setData(data: DataItemInvoiceUrl) {

    }

}
