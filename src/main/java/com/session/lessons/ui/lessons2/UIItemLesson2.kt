/*
 * Binds a lesson to a white row with a divider line, showing its number, name and duration on the
 * left, its price in the middle and a buy button on the right that sends
 * LessonHelper.actionBuyLesson with no payload. The views are built once in init, and setData
 * rewrites their text, button style and visibility on every bind. tvRight is created and laid out
 * but hidden on each bind.
 */
package com.session.lessons.ui.lessons2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.performAction
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.lessons.LessonHelper
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemLesson2(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val tvLeft: TextView
    private val tvCenter: TextView
    private val tvRight: TextView
    private val button: TextView

    init {
        tvLeft = TextView(context)
        PaintsSessia.SetBlack(tvLeft, 14)
        tvCenter = TextView(context)
        PaintsSessia.SetBlack(tvCenter, 16)
        tvCenter.setPadding(0, 0, 0, RealSizes.d10)
        tvRight = TextView(context)
        PaintsSessia.SetBlack(tvRight, 12)
        button = TextView(context)
        PaintsSessia.SetWhite(button, 13)
        button.click { this@UIItemLesson2.performAction(LessonHelper.actionBuyLesson) }

        val containerRight = LinearLayout(context)
        containerRight.orientation = LinearLayout.VERTICAL
        containerRight.addView(tvRight, LPL.createWrap().marginRight(RealSizes.d4).marginBottom(RealSizes.d8).gravity(Gravity.RIGHT).get())
        containerRight.addView(button, LPL.createWrap().gravity(Gravity.RIGHT).get())

        // The right column is pinned to the parent's right edge and centered vertically, the price
        // sits to the left of that column, and the left text runs from the left edge up to the
        // price.
        this.addView(
            containerRight,
            LPR.createWrap().right().centerV().marginRight(RealSizes.d16).get()
        )
        this.addView(
            tvCenter,
            LPR.createWrap().leftOf(containerRight).centerV().marginRight(RealSizes.d16).get()
        )
        this.addView(
            tvLeft,
            LPR.createWrap().left().leftOf(tvCenter).margins(
                RealSizes.d16,
                RealSizes.d8,
                RealSizes.d16,
                RealSizes.d8
            ).get()
        )
        this.setBackgroundSafe(DrawableUtils.Combine(ColorDrawable(0xFFFFFFFF.toInt()), DrawableLine()))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // audioLength is in seconds and is split into minutes and seconds. For example, 95
        // gives "01:35". mm is the minute within the hour, so 3700 shows "01:40".
        val leftString1 = getStr("lesson") + " " + data.getString("","number")
        val leftString2 = data.getString("","name") + "\n"
        val leftString3 =
            data.getInteger(0, "audioLength").let { String.format("%02d:%02d", (it / 60) % 60, it % 60) }


        // Spans, in order: the bold purple number at size 12, a size-16 space with color 0, a line
        // break, the name at 14 in black ending in its own line break, then the gray duration at
        // 12.
        tvLeft.text = CharsStyler.create()
            .appendBold(leftString1, 12, 0xFF9266E4.toInt())
            .append(" ", 16, 0)
            .append("\n")
            .append(
                leftString2, 14,
                Color.BLACK
            )
            .append(
                leftString3, 12,
                0xFF999999.toInt()
            )
            .append(" ", 16, 0)
            .get()

        // Button background, label and padding are set here rather than in init, so every bind
        // applies them again.
        button.setBackgroundSafe(
            DrawableUtils.Round(
                AppConst.ColorButton,
                RealSizes.f4
            )
        )
        button.text = getStr("market_buy_button")
        button.setPadding(RealSizes.d22, RealSizes.d4, RealSizes.d22, RealSizes.d6)

        // In this row type the price text is always shown and the right-hand status text never is.
        tvCenter.text = LessonHelper.getPriceText(data)
        tvCenter.visible()
        tvRight.gone()
    }
}
