/*
 * A tappable receipt row that shows a phone item's title with a call icon on the right and dials
 * the number on tap. The text and icon get ids so the text can be placed to the left of the icon.
 * setData sets the receipt background and the icon bitmap, then reapplies both layouts using the
 * summary screen's side margin before writing the title.
 */
package com.session.market.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.session.market.data.DataItemPhoneNumber
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemPhoneNumber(context: Context) : BaseViewItem<DataItemPhoneNumber>(context) {
    /**
     * The fixed ids 1 and 2 serve the leftOf rule. The ResourceType suppression silences the lint
     * warning about raw integers used as ids.
     */
    private val textView = TextView(context).apply {
        id = 1
        PaintsSessia.SetBlack(this, 16)
    }
    private val imageView = ImageView(context).apply {
        id = 2
    }

    init {
        // The text is added before the icon but points to it by id through leftOf.
        addView(
            textView,
            LPR.createWrap()
                .left().leftOf(imageView)
                .margins(
                    RealSizes.d16,
                    RealSizes.d16,
                    RealSizes.d16,
                    RealSizes.d16
                )
                .get()
        )
        addView(
            imageView,
            LPR.create(
                RealSizes.d25,
                RealSizes.d25
            )
                .right().centerV()
                .marginRight(RealSizes.d16)
                .get()
        )

        // Tapping dials the bound number through a tel URI. Reading data relies on setData having
        // run before any click.
        click {
            CoreStarter.openSome(context, "tel:${data.number}")
        }
    }

    override fun setData(data: DataItemPhoneNumber) {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)
        imageView.setImageBitmap(ResourceBitmaps.get(MarketDrawableIds.icon_call_accent))
        // These layouts replace the ones set in init, swapping the outer side margins for
        // UIScreenStoreSummary.sideMargin and keeping the other margins and rules.
        textView.layoutParams = LPR.createWrap()
            .left().leftOf(imageView)
            .margins(
                UIScreenStoreSummary.sideMargin,
                RealSizes.d16,
                RealSizes.d16,
                RealSizes.d16
            )
            .get()
        imageView.layoutParams = LPR.create(
            RealSizes.d25,
            RealSizes.d25
        )
            .right().centerV()
            .marginRight(UIScreenStoreSummary.sideMargin)
            .get()
        // Only the title is displayed; the number is used only when dialing.
        textView.text = data.title
    }
}
