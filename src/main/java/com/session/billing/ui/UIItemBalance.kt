/*
 * A list row that shows the user's balance amount with an icon, today's date under a grey heading,
 * a buy button and an optional transfer button. setData fills the row from a DataItemBalance and
 * shows or hides the transfer button from its flag. Clicking the buy button opens a market screen
 * through IMarketHelper. Clicking the transfer button opens a transfer dialog. Clicking anywhere
 * else on the row raises a toContentUI event carrying the budget history screen.
 */
package com.session.billing.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.billing.data.DataItemBalance
import com.session.core.Events
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.IMarketHelper
import com.session.core.toContent
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.DateFormats
import com.session.ui.budget.UIScreenBudgetHistory
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.ScreenUtils
import com.garraria.TimeUtils
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer
import com.garraria.strings.TextUtils2

/**
 * Lint's ResourceType check is suppressed because the views get literal ids (1 and 5), which the
 * sibling layout rules rightOf and below refer to.
 */
@SuppressLint("ResourceType")
class UIItemBalance(context: Context) : RelativeLayout(context), ListVisualizer.ListItemView<DataItemBalance>, ListVisualizer.ItemView<DataItemBalance> {
    /**
     * Label of the buy button; its text is fixed in init and never changed by setData.
     */
    private var textBuy: TextView
    private var textNum: TextView
    private var imageNum: ResourceImageLayout
    internal var textTitle: TextView
    /**
     * Wraps the amount and its icon so they are positioned and shifted as one block.
     */
    private var frameNum: RelativeLayout
    /**
     * Transfer button container; setData is the only code that changes its visibility.
     */
    private var frameTransfer: RelativeLayout

    init {
        setBackgroundColor(-0x1)

        textTitle = TextView(context)
        Paints.SetText(textTitle, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
        addView(textTitle, LPR.createWrap().centerV().margins(RealSizes.d16, RealSizes.d16, 0, RealSizes.d16).get())

        frameNum = RelativeLayout(context)
        // The right margin is half the screen width minus d45, so the amount block ends d45 right
        // of the screen centre when the row spans the screen. For example, on a 1080-px-wide
        // screen the margin is 540 minus d45.
        addView(frameNum, LPR.createWrap().right().centerV().margins(0, RealSizes.d16, (ScreenUtils.getW() / 2 - RealSizes.d45).toInt(), RealSizes.d16).get())

        textNum = TextView(context)
        // The id lets imageNum be laid out rightOf(1), directly after the amount text.
        textNum.id = 1
        Paints.SetText(textNum, "OpenSans-SemiBold.ttf", 16, 0xFF31A60A.toInt())
        frameNum.addView(textNum, LPR.createWrap().get())
        imageNum = ResourceImageLayout(context)
        // The image keeps its resource when detached, so a row that scrolls off and back does not
        // need to reload the icon.
        imageNum.is_clear_on_detach = false
        imageNum.setOpaque(false)
        textNum.setPadding(0, 0, 0, 0)
        imageNum.setResource("sessia_balance_png", false)
        frameNum.addView(imageNum, LPR.create(RealSizes.d28, RealSizes.d28).rightOf(1).marginLeft(RealSizes.d5).get())

        val color = 0xFF31A60A.toInt()
        val selected = 0xAAFFFFFF.toInt()

        val frame = RelativeLayout(context)
        // The id lets frameTransfer be laid out below(5).
        frame.id = 5
        frame.setBackgroundSafe(DrawableUtils.Ripple(color, selected, RealSizes.d5))

        textBuy = TextView(context)
        Paints.SetText(textBuy, "OpenSans-Regular.ttf", 14, Color.WHITE)
        textBuy.setPadding(RealSizes.d10, RealSizes.d6, RealSizes.d10, RealSizes.d6)
        textBuy.text = ScreenUtils.getStr("no_sessions_button")

        addView(frame, LPR.createWrap().marginTop(RealSizes.d16).marginRight(RealSizes.d16).right().get())
        frame.addView(textBuy)

        frame.setOnClickListener {
            // If no IMarketHelper is registered, the click does nothing; a created screen is only
            // shown when the callback receives a non-null value.
            Helpers.get(IMarketHelper::class.java)?.createMarketScreen(context, IMarketHelper.MarketSessia) { c ->
                c?.let { toContent(it) }
            }
        }

        frameTransfer = RelativeLayout(context)
        frameTransfer.setBackgroundSafe(DrawableUtils.Ripple(color, selected, RealSizes.d5))
        frameTransfer.click {
            showTransferDialog()
        }

        val textTransfer = TextView(context)
        Paints.SetText(textTransfer, "OpenSans-Regular.ttf", 14, Color.WHITE)
        textTransfer.setPadding(RealSizes.d10, RealSizes.d6, RealSizes.d10, RealSizes.d6)
        textTransfer.setText(ScreenUtils.getStr("button_transfer_to_partner_title"))
        // placed below the buy button frame (id 5)
        addView(frameTransfer, LPR.createWrap().below(5).margins(0, RealSizes.d8, RealSizes.d16, RealSizes.d16).right().get())
        frameTransfer.addView(textTransfer)

        // Clicks on the row outside the two buttons go to the budget history screen.
        setOnClickListener {
            EventsUtils.Event(Events.toContentUI, UIScreenBudgetHistory.Create(getContext()))
        }
    }

    private fun showTransferDialog() {
        var dialog = DialogTransferToPartnerForm(context)
        dialog.show()
    }

    override fun onLayout(isChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(isChanged, left, top, right, bottom)
        // RelativeLayout repositions frameNum on every layout pass, so this d10 shift to the right
        // is reapplied each time rather than accumulating.
        frameNum.offsetLeftAndRight(RealSizes.d10)
    }

    override fun actualizeData(data: DataItemBalance) {
    }

    override fun changeData(data: DataItemBalance) {
        // The position is irrelevant here because setData ignores it.
        setData(0, data)
    }

    override fun setData(p: Int, d: DataItemBalance) {

        if (!d.isTransferButton) {
            frameTransfer.gone()
        } else {
            frameTransfer.visible()
        }

        // The amount is cleared first so that a reused row without budget_amount shows no amount
        // instead of the previous row's.
        textNum.text = ""
        d.data.getInteger(null, "budget_amount")?.let {
            textNum.text = TextUtils2.getPrice(it.toInt())
        }
        // The date comes from the current time, not from the data, so it changes only when setData
        // runs again.
        textTitle.text = CharsStyler.create(ScreenUtils.getStr("balance_today") + "\n", 0xFF999999.toInt())
                .append(DateFormats.DayMonth.format(TimeUtils.getNow())).get()
    }

}
