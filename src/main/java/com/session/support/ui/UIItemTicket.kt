/*
 * Renders one row of a support ticket list from a dynamic data item. The constructor builds four
 * text views and lays them out relative to each other. setData fills them from the item's
 * category, last message, creation date and status, and keys a counter bubble to the ticket id.
 * onDraw then paints that bubble beside the message text whenever the counter reports a value, so
 * the bubble reflects whichever item setData last received.
 */
package com.session.support.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickers
import com.session.core.extensions.invisible
import com.session.core.extensions.isImageUrl
import com.session.core.extensions.isVideoUrl
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getCounters
import com.session.core.utils.DateFormats
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.int_
import com.garraria.updater.string
import java.util.Locale

@SuppressLint("ResourceType")
class UIItemTicket(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    private var tvTitle = TextView(context).also {
        it.isSingleLine=false

    }
    private var tvMessage = TextView(context).also {
        it.maxLines=3
    }
    private var tvDate = TextView(context).also {
        it.id=3
    }
    private var tvStatus = TextView(context).also {
        it.id=4
        it.gravity=Gravity.CENTER_HORIZONTAL
        it.setTextColor(Color.WHITE)
        it.setPadding(RealSizes.d8,RealSizes.d1,RealSizes.d8,RealSizes.d2)
    }

    // Status badge background, indexed by status id
    private val statusColors = arrayOf(
        0xff592892,
        0xffaa6df4,
        0xff00b9ee,
        0xffff3f3f,
        0xff898989
        ).map { it.toInt() }

    /**
     * Localized status labels; index i matches statusColors[i], and both are looked up by the same
     * status_id.
     */
    private val statusTitles = arrayOf(
        getStr("support_statuses_0"),
        getStr("support_statuses_1"),
        getStr("support_statuses_2"),
        getStr("support_statuses_3"),
        getStr("support_statuses_4")
    )


    private val drawableCounter = getCounters().createDrawableCounterBubble(this)

    init {
        // Needed so this view group's onDraw runs at all; without it the counter bubble would
        // never be painted.
        setWillNotDraw(false)
        setBackgroundSafe(DrawableLine())
        // The title sits top-left and stops at the date, the message sits under the title and
        // stops at the status badge, and the right column has the date above the badge.
        addView(tvTitle,LPR.createWrap().left().leftOf(tvDate).margins(RealSizes.d16,RealSizes.d16).get())
        addView(tvMessage,LPR.createWrap().left().margins(RealSizes.d16,RealSizes.d16,RealSizes.d40,RealSizes.d16).below(tvTitle).leftOf(tvStatus).get())
        addView(tvDate,LPR.createWrap().right().margins(0,RealSizes.d16,RealSizes.d16,0).get())
        addView(tvStatus,LPR.createWrap().right().margins(0,RealSizes.d16,RealSizes.d16,RealSizes.d16).below(tvDate).marginRight(RealSizes.d16).get())
        tvStatus.maxWidth=RealSizes.d110
        PaintsSessia.SetBlack(tvTitle, 16)
        PaintsSessia.SetAccent(tvMessage, 15)
        PaintsSessia.SetGray(tvDate, 16)
        PaintsSessia.SetWhite(tvStatus, 12)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawableCounter.hasCounter) {
            // Counter bubble right after the last message text, vertically centered
            val left= tvMessage.left+ tvMessage.getMaxLineWidth()+RealSizes.d5
            // Centering example: a 60-high message and a 20-high bubble give an offset of 20 below
            // the message top.
            val top= tvMessage.top+(tvMessage.measuredHeight-drawableCounter.intrinsicHeight)/2
            drawableCounter.draw(canvas,left,top)
        }


    }

    override fun setData(data: DataItemDynamic) {
        tvTitle.text=data.getString("","category","name")

        // Prefers last_message.message, then falls back to the first entry of messages, then to an
        // empty string.
        var lastMessage = string(data,"last_message","message")?:string(data,"messages",0,"message")?:""
        lastMessage=lastMessage.trim()
        // Image and video links show a bold attachment label instead of the raw URL, and any other
        // text goes through sticker rendering.
        tvMessage.text=if (lastMessage.isImageUrl())
            CharsStyler.create().appendBold(getStr("post_attach_image")).get()
        else if (lastMessage.isVideoUrl()) CharsStyler.create().appendBold(getStr("post_attach_video")).get()
        else
            lastMessage.trim().getWithStickers(tvMessage)

        // When getDate yields null, the date text is left blank.
        tvDate.text = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ","create_date")?.let {
            DateFormats.dateToString(it,"dd MMM, EEE").replace("","")
        }?:""

        // A missing status_id defaults to -1, which getOrNull turns into null, so the badge is
        // hidden; for example, status_id 3 shows the fourth label, upper-cased, on the fourth
        // color.
        val statusId = data.getInteger(-1,"status_id")
        val editedTitle = statusTitles.getOrNull(statusId)
        if (editedTitle!==null) {
            tvStatus.visible()
            tvStatus.text = editedTitle.uppercase(Locale.getDefault())
            val color = statusColors.getOrNull(statusId)
            tvStatus.setBackgroundSafe(DrawableUtils.Round(
                if (color==null) AppConst.ColorButton else color,
                RealSizes.f4))
        } else tvStatus.invisible()

        // The ticket id, or 0 if absent, selects the support counter, and onDraw checks hasCounter
        // to decide whether to draw the bubble.
        drawableCounter.setKeyData(ICountersHelper.getSupportCount(int_(data,"id")?:0))
    }

}
