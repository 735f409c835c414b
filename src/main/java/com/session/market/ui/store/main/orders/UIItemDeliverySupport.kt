/*
 * Row view showing a support label with an arrow icon on the receipt's middle background. Both
 * children are built and placed in the constructor with fixed ids: the text sits left of the icon,
 * and the icon is centered vertically at the right edge. setData is empty, so the row looks the
 * same for every bound item.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemDeliverySupport(context: Context) : BaseViewItem<DataItemDeliverySupport>(context) {
    private val textView: TextView = TextView(context).apply {
        id = 1
        PaintsSessia.SetBlack(this, 16)
        text = getStr("support")
    }
    private val imageView: ImageView = ImageView(context).apply {
        id = 2
        setImageBitmap(ResourceBitmaps.get(MarketDrawableIds.ic_spinner_arrow_gray))
    }

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        // The title's right edge is tied to the icon's left edge, so long text cannot run under
        // the icon.
        addView(textView, LPR.createWrap().left().leftOf(imageView.id)
                .margins(UIScreenStoreSummary.sideMargin, RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        addView(imageView, LPR.create(RealSizes.d25, RealSizes.d25).right().centerV()
                .marginRight(UIScreenStoreSummary.sideMargin).get())

        click {
            val item = data
        }
    }

    override fun setData(data: DataItemDeliverySupport) {
    }
}
