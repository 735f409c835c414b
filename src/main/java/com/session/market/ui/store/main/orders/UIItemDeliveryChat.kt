/*
 * Row view that shows a chat title with an icon and, on tap, asks the server for the order's
 * delivery chat channel and opens it. The layout is built once in the constructor. setData is
 * empty, and the click handler reads the bound data only when tapped. The request object is
 * created lazily on the first tap and then reused.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
@Keep
class UIItemDeliveryChat(context: Context) : BaseViewItem<DataItemDeliveryChat>(context) {
    /**
     * Built on the first tap and kept for later taps.
     */
    private val request: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
                "RequestChatDeliveryService",
                "sim/channel/delivery-service/order/%0"
        )
    }

    private val textStr = getStr("market_receipt_item_chat_delivery_title")
    private val textView: TextView = TextView(context).apply {
        // Fixed ids let the relative layout rules in init refer to each child.
        id = 1
        PaintsSessia.SetBlack(this, 16)
        text = textStr
    }
    private val imageView: ImageView = ImageView(context).apply {
        id = 2
        setImageBitmap(ResourceBitmaps.get(MarketDrawableIds.icon_chat_accent))
    }

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        // Property initializers run before this block, so both ids are already set; the title's
        // right edge stops at the icon's left edge.
        addView(textView, LPR.createWrap().left().leftOf(imageView.id)
                .margins(UIScreenStoreSummary.sideMargin, RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        addView(imageView, LPR.create(RealSizes.d25, RealSizes.d25).right().centerV()
                .marginRight(UIScreenStoreSummary.sideMargin).get())

        // Requests the delivery chat channel for the order and opens it
        click {
            // data.orderId is read at tap time, so it comes from the item bound then. On success
            // the integer "id" is read from the result and /sim/channel/<id> is opened; if "id" is
            // absent, nothing opens.
            showProgress(request, Args(data.orderId), { args: DataResultDynamic ->
                args.getInteger(null, "id")?.let { id ->
                    Urls.runAnyUrl(context, "/sim/channel/$id")
                }
            })
        }
    }

    override fun setData(data: DataItemDeliveryChat) {
    }
}
