/*
 * Binds a lesson that is already available to a white row with a divider line. The left shows the
 * same number, name and duration block, and the right shows a green button with a play icon and a
 * listen label that sends LessonHelper.actionPlayLesson, with a status line above it. setData
 * hides the price text and chooses the status from isPassed: the passed string, or a red failed
 * label when the flag is false or missing.
 */
package com.session.lessons.ui.lessons2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.lessons.LessonHelper
import com.session.lessons.LessonsResourceIds
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ClickableViewAccessibility", "ResourceType")

class UIItemLessonAvailableV2(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val tvLeft: TextView
    private val tvCenter: TextView
    private val tvRight: TextView
    private val button: TextView

    init {
        tvLeft = TextView(context)
        // Explicit ids are needed because the RelativeLayout rules below point at
        // containerRight.id; the ResourceType lint warning for literal ids is suppressed on the
        // class.
        tvLeft.setId(11)
        PaintsSessia.SetBlack(tvLeft, 14)
        tvCenter = TextView(context)
        tvCenter.setId(12)
        PaintsSessia.SetBlack(tvCenter, 16)
        tvCenter.setPadding(0, 0, 0, RealSizes.d10)
        tvRight = TextView(context)
        tvRight.setId(13)
        PaintsSessia.SetBlack(tvRight, 12)
        button = TextView(context)
        button.setId(14)
        PaintsSessia.SetWhite(button, 13)
        button.click { this@UIItemLessonAvailableV2.performAction(LessonHelper.actionPlayLesson) }

        val containerRight = LinearLayout(context)
        containerRight.setId(15)
        containerRight.orientation = LinearLayout.VERTICAL
        containerRight.addView(tvRight, LPL.createWrap().marginRight(RealSizes.d4).marginBottom(RealSizes.d6).gravity(Gravity.RIGHT).get())
        containerRight.addView(button, LPL.createWrap().gravity(Gravity.RIGHT).get())

        this.addView(
            containerRight,
            LPR.createWrap().right().centerV().marginRight(RealSizes.d16).get()
        )
        this.addView(
            tvCenter,
            LPR.createWrap().leftOf(containerRight.id).centerV().marginRight(RealSizes.d16).get()
        )
        // The left text is anchored to the right column rather than to tvCenter, so hiding the
        // price does not move it.
        this.addView(
            tvLeft,
            LPR.createMW().leftOf(containerRight.id).margins(
                RealSizes.d16,
                RealSizes.d8,
                RealSizes.d10,
                RealSizes.d8
            ).get()
        )
        this.setBackgroundSafe(DrawableUtils.Combine(ColorDrawable(0xFFFFFFFF.toInt()), DrawableLine()))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val leftString1 = getStr("lesson") + " " + data.getString("","number")
        val leftString2 = data.getString("","name") + "\n"
        // Seconds are split into minute-of-hour and second, so 125 gives 02:05; Locale.US keeps
        // the digits ASCII whatever the device locale is.
        val leftString3 = String.format(Locale.US, "%02d:%02d", data.getInteger(0, "audioLength") / 60 % 60, data.getInteger(0, "audioLength") % 60)
        tvLeft.text = CharsStyler.create()
            .appendBold(leftString1, 12, 0xFF9266E4.toInt())
            .append(" ", 16, 0)
            .append("\n")
            .append(leftString2, 14, Color.BLACK)
            .append(leftString3, 12,0xFF999999.toInt())
            .append(" ", 16, 0)
            .get()

        val isPassed = data.getBoolean(false,"isPassed")
        button.setBackgroundSafe(
            DrawableUtils.Round(
                0xFF62B157.toInt(),
                RealSizes.f4
            )
        )

        // The label is an 18-by-18 play icon, two spaces, then the bold white listen text.
        button.text = CharsStyler.create()
            .append(DrawableUtils.Icon(LessonsResourceIds.slide_audio_play,RealSizes.d18,RealSizes.d18, RealSizes.d4))
            .append("  ",13,0)
            .appendBold(getStr("ui_item_lessons2_listen"), 13, Color.WHITE)
            .get()
        button.setPadding(RealSizes.d8 , RealSizes.d2 , RealSizes.d8 , RealSizes.d8 )
        tvRight.visible()
        // The price is made invisible rather than gone, so it keeps its slot in the layout but
        // shows nothing.
        tvCenter.invisible()

        // A missing isPassed counts as false, so such a lesson shows the red failed label.
        if(isPassed){
            tvRight.text = LessonHelper.getTestPassedString()
        }else{
            tvRight.text = CharsStyler.create()
                .appendBold(getStr("ui_item_lessons2_lesson_failed"), 12, 0xFFD55745.toInt())
                .get()

        }
    }
}
