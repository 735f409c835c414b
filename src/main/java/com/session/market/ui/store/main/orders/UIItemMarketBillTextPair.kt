/*
 * Shows one receipt line as a label on the left and an optional value on the right, both in a
 * condensed serif font. The value is right-aligned and capped in width, and the label is laid out
 * to its left. A long value therefore wraps inside its half instead of pushing the label off
 * screen. setData fills in the label and shows or hides the value for each item.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.extensions.visible
import com.session.market.MarketDrawableIds
import com.session.market.data.DataMarketBillTextPair
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemMarketBillTextPair(context: Context) : BaseViewItem<DataMarketBillTextPair>(context) {

    private var textLeft = TextView(context).apply {
        id = 1

        Paints.SetText(this, "InputSerifCondensedRegularFont", 16, Color.BLACK)
    }

    private var textRight = TextView(context).apply {
        id = 2

        gravity = Gravity.RIGHT

        Paints.SetText(this, "InputSerifCondensedRegularFont", 15, Color.BLACK)

        maxEms = 20

        // The cap is half the screen width minus RealSizes.d20; for example, a 1080 px screen with
        // d20 at 60 px gives (1080 - 60) / 2 = 510 px.
        maxWidth = ((1f * ScreenUtils.getW() - RealSizes.d20) / 2f).toInt()
    }

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        addView(
            textLeft, LPR
                .createWrap()
                .left().leftOf(textRight.id)
                .margins(
                    UIScreenStoreSummary.sideMargin,
                    RealSizes.d8,
                    RealSizes.d8,
                    RealSizes.d8
                )
                .get()
        )

        addView(
            textRight, LPR
                .createWrap()
                .right()
                .margins(
                    RealSizes.d8,
                    RealSizes.d8,
                    UIScreenStoreSummary.sideMargin,
                    RealSizes.d8
                )
                .get()
        )
    }

    override fun setData(data: DataMarketBillTextPair) {
        textLeft.text = data.textLeft

        if (data.textRight == null)
            gone(textRight)
        else
        {
            // Visibility is restored here because a previous null value would otherwise leave the
            // view gone when new data is set.
            visible(textRight)

            textRight.text = data.textRight
        }
    }

}
