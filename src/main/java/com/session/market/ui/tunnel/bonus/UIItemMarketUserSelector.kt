/*
 * Shows who the buyer account is. The title is followed by one of two things: the selected account
 * card, or a spinner-styled field with the signed-in user's username. Both views, and the clear
 * icon, are laid out in the same area below the title, and setData decides which ones are visible.
 * A click on the spinner is passed on as a click on the item. The clear icon sends the
 * "UIScreenStoreBonus_ActionClearBuyerAccount" action through performAction. When the tag for
 * setting a buyer account is off, the item is only faded to half opacity, and clicks are still
 * forwarded.
 */
package com.session.market.ui.tunnel.bonus

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.session.core.R
import com.session.core.api.getRequestProfile
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.extensions.performAction
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.utils.PaintsSessia
import com.session.core.utils.Tags
import com.session.market.data.DataItemMarketUserSelector
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemMarketUserSelector(context: Context): BaseViewItem<DataItemMarketUserSelector>(context) {

    // ------------------------------------------------------------------------
    // Views
    private val title: TextView
    /**
     * Shown only when no account is set, with the current user's name as its text.
     */
    private val textMe: UISpinner
    private val uiAccount: UIItemFilterAccountDynamic
    /**
     * Lets the user drop the chosen account, and is shown only for an editable account.
     */
    private val imageClear: ImageView

    init {
        title = TextView(context).apply {
            PaintsSessia.SetBlack(this, 16)
            this.text = getStr("market_buyer_account_title")
        }
        textMe = UISpinner(context).apply {
            this.setupTheme(UIEditor.Theme.BLACK)
            this.clearFocus()
            // Forwards the click to the item, whose owner handles choosing an account.
            click { this@UIItemMarketUserSelector.performClick() }
        }
        uiAccount = UIItemFilterAccountDynamic(context)
        imageClear = ImageView(context).apply {
            this.setImageBitmap(ResourceBitmaps.get(R.drawable.close_dialog))
            this.setPadding(RealSizes.intSize5, RealSizes.intSize5, RealSizes.intSize5, RealSizes.intSize5)
            click { performAction(this@UIItemMarketUserSelector, "UIScreenStoreBonus_ActionClearBuyerAccount") }
        }

        // Read once at construction, so a later change to the tag does not update the fade.
        if (!Tags.TAG_MARKET_CAN_SET_BUYER_ACCOUNT.get())
            this.alpha = 0.5f

        setBackgroundColor(Color.WHITE)
        addView(title, LPR.createMW().margins(
            RealSizes.intSize16,
            RealSizes.intSize16,
            RealSizes.intSize16
        ).get())
        // The account card and the spinner share this slot, and setData keeps only one of them
        // visible.
        addView(uiAccount, LPR.createMW().below(title).get())
        addView(textMe, LPR.createMW().below(title).margins(
            RealSizes.intSize16,
            RealSizes.intSize10,
            RealSizes.intSize16
        ).get())
        // A 40-pixel-size square pinned to the right, over the account card.
        addView(imageClear, LPR.create(RealSizes.intSize40, RealSizes.intSize40).right().margins(
            0,
            RealSizes.intSize20,
            RealSizes.intSize10
        ).below(title).get())
    }

    override fun setData(data: DataItemMarketUserSelector) {
        val acc = data.account
        if (acc != null) {
            visible(uiAccount)
            gone(textMe)
            // A set account can be cleared only when the data marks it as editable.
            if (data.editable)
                visible(imageClear)
            else
                gone(imageClear)
            uiAccount.setData(acc)
        } else {
            gone(uiAccount)
            // Falls back to an empty text when no profile is cached yet.
            textMe.text = getRequestProfile().cacheData?.username ?: ""
            visible(textMe)
            gone(imageClear)
        }
    }

}
