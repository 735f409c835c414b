/*
 * Shows an order's tracking row: a text line built from the tracking number, delivery service and
 * message, with a copy icon on the right. setData composes the text from the bound dynamic item
 * and hides the icon when there is no tracking number. The click handler reads the same
 * track_number field from the currently bound data, so it always copies from the latest item
 * passed in.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.gone
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

@SuppressLint("ResourceType")
class UIItemTracking(
    context: Context
) : BaseViewItem<DataItemDynamic>(context) {

    private val textView = TextView(context).apply {
        // The numeric ids let the relative layout rules refer to views; the text is placed leftOf
        // the image's id 2, so the two ids must differ and be set before addView.
        id = 1
        PaintsSessia.SetBlack(this, 16)
    }
    private val imageView = ImageView(context).apply {
        id = 2
        setImageBitmap(ResourceBitmaps.get(MarketDrawableIds.icon_copy_accent))
    }

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)
        addView(
            textView, LPR.createWrap().left().leftOf(imageView.id)
                .margins(UIScreenStoreSummary.sideMargin, RealSizes.d16, RealSizes.d16, RealSizes.d16)
                .get()
        )
        addView(
            imageView,
            LPR.create(RealSizes.d25, RealSizes.d25).right().centerV()
                .marginRight(UIScreenStoreSummary.sideMargin).get()
        )

        // copies the last word of the tracking number
        click {
            // A missing track_number makes the click do nothing; split always returns at least one
            // element, so last() cannot fail on an empty list.
            data.string("track_number")?.let {
                val list = it.split(Regex("\\s+"))
                copyToClipboard(list.last(), true)
            }
        }
    }

    override fun setData(data: DataItemDynamic) {
        // A null or whitespace-only number becomes an empty string, which hides the copy icon.
        val track = data.string("track_number")?.trim() ?: ""
        if (track.isEmpty()) {
            imageView.gone()
        } else
            imageView.visible()
        var trackText = track
        // Each part is appended only when notEmpty yields a value; e.g. track "123", service
        // "Post", message "Left at door" gives "123 (Post)\nLeft at door", and with no track just
        // "(Post)\nLeft at door".
        data.string("delivery_service")?.let { service ->
            service.notEmpty()?.let {
                if (trackText.isNotEmpty()) trackText += " "
                trackText += "($it)"
            }
        }
        data.string("message")?.let { message ->
            message.notEmpty()?.let {
                if (trackText.isNotEmpty()) trackText += "\n"
                trackText += it
            }
        }


        this.textView.text = trackText
    }
}
