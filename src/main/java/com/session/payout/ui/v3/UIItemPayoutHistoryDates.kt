/*
 * Builds the payout-history header: a title with a calendar icon, and below them a row with a
 * "from" date field and a "to" date field. Each field and icon only forwards a named action
 * through performAction when tapped. setData fills both fields from the item's "dateFrom" and
 * "dateTo" values, shows a clear icon only for a non-empty date, and shows or hides the whole date
 * row by the "withDates" flag.
 */
package com.session.payout.ui.v3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.visible
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

class UIItemPayoutHistoryDates(context: Context): BaseViewItem<DataItemDynamic>(context) {

    @SuppressLint("ResourceType") private val textButton: TextView = TextView(context).also {
        it.text = getStr("business_kicks_my_operations")
        Paints.SetText(it, "OpenSans-SemiBold.ttf", 16, Color.BLACK)
        it.setPadding(RealSizes.d10, RealSizes.d5, RealSizes.d10, RealSizes.d5)
    }

    private val imageCalendar = ResourceImageLayout(context).also {
        it.setResource("ic_kicks_calendar_svg", false)
        it.setPadding(RealSizes.d5, RealSizes.d5, RealSizes.d5, RealSizes.d5)
        // Tapping the calendar only sends the action; the row's visibility changes only when the
        // next setData reads "withDates".
        it.click { performAction("ActionKicksWithDates") }
    }

    private val spinnerDateTo = TextView(context).also {
        PaintsSessia.SetBlack(it, 16)
        it.setSingleLine(true)
        it.setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
        it.background = AppConstKt.createGridRoundDrawable()
    }

    private val imageDateTo = ImageLayout(context).also {
        it.Set(R.drawable.close_dialog, false)
        it.setPadding(RealSizes.d3, RealSizes.d5, RealSizes.d3, RealSizes.d5)
        it.click { performAction("ActionKicksClearTo") }
    }

    /**
     * The date text fills the frame and the clear icon sits centred at its right edge, so a long
     * date can run under the icon; tapping the frame outside the icon opens the "to" calendar.
     */
    private val frameTo = RelativeLayout(context).also {
        it.addView(spinnerDateTo, LPR.createMW().get())
        it.addView(imageDateTo, LPR.create(RealSizes.d30, RealSizes.d40).centerV().right().get())
        it.click { performAction("ActionKicksCalendarTo") }
    }

    private val imageDateFrom = ImageLayout(context).also {
        it.Set(R.drawable.close_dialog, false)
        it.setPadding(RealSizes.d3, RealSizes.d5, RealSizes.d3, RealSizes.d5)
        it.click { performAction("ActionKicksClearFrom") }
    }

    private val spinnerDateFrom = TextView(context).also {
        PaintsSessia.SetBlack(it, 16)
        it.setSingleLine(true)
        it.setPadding(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
        it.background = AppConstKt.createGridRoundDrawable()
    }

    private val frameFrom = RelativeLayout(context).also {
        it.addView(spinnerDateFrom, LPR.createMW().get())
        it.addView(imageDateFrom, LPR.create(RealSizes.d30, RealSizes.d40).centerV().right().get())
        it.click { performAction("ActionKicksCalendarFrom") }
    }

    /**
     * This block also attaches the title and calendar icon to the item itself, so all three
     * children are added when this field initialises; those two fields are declared above and are
     * already built by then.
     */
    private val linear = LinearLayout(context).also {
        addView(textButton, LPR.createWrap().margin(RealSizes.d5).get())
        addView(imageCalendar, LPR.create(RealSizes.d40, RealSizes.d40).right().margins(0, 0, RealSizes.d11).get())
        addView(it, LPR.createMW().below(textButton).get())
        // LinearLayout defaults to horizontal, and with weight 1 on both frames they split the
        // width equally; the mirrored 16/4 margins keep a 16 outer edge and an 8 gap between them.
        it.addView(frameFrom, LPL.createMW().weight(1f).margins(RealSizes.d16, 0, RealSizes.d4, RealSizes.d8).get())
        it.addView(frameTo, LPL.createMW().weight(1f).margins(RealSizes.d4, 0, RealSizes.d16, RealSizes.d8).get())
    }

    override fun setData(data: DataItemDynamic) {
        // The grey hint is always shown, followed by a space and the date; with an empty
        // "dateFrom" only the hint remains, and the clear icon is hidden below.
        spinnerDateFrom.text = CharsStyler.create()
            .append(getStr("ui_posts_spinner_date_from_hint") + " ", 0xFF999999.toInt())
            .append(data.getString("", "dateFrom"))
            .get()

        spinnerDateTo.text = CharsStyler.create()
            .append(getStr("ui_posts_spinner_date_to_hint") + " ", 0xFF999999.toInt())
            .append(data.getString("", "dateTo"))
            .get()

        val from = data.getString("", "dateFrom")
        val to  = data.getString("", "dateTo")

        (if(from.isEmpty()) gone(imageDateFrom) else visible(imageDateFrom))
        (if(to.isEmpty()) gone(imageDateTo) else visible(imageDateTo))

        // A missing flag counts as false and hides the date row, while the title and calendar icon
        // stay visible.
        val withDates = data.getBoolean(false, "withDates")
        if(withDates)visible(linear)
        else gone(linear)
    }
}
