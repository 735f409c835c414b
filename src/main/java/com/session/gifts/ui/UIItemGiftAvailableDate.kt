/*
 * Shows a countdown to a gift's availability date as a white list item: a centred title, then six
 * digit cells for hours, minutes and seconds with colons between the pairs, and a unit label under
 * each pair. setData stores the target date. A repeating task runs only while the view is
 * attached; on each run it recomputes the remaining time and pushes every digit into its
 * GiftDateNumber, which onDraw renders side by side. Once the date has passed, the task asks the
 * enclosing UIRequestRecycle to reload its adapter instead of updating the digits. onMeasure
 * derives the height from the same constants that onDraw uses for its vertical layout.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.utils.ViewHelper
import com.session.gifts.ui.GiftDateNumber.Companion.heightConst
import com.session.gifts.ui.GiftDateNumber.Companion.widthConst
import com.session.gifts.ui.GiftDateNumber.Companion.widthConstF
import com.garraria.Dimen
import com.garraria.Paints
import com.garraria.RepeatingTask
import com.garraria.TimeUtils
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import java.util.Date

class UIItemGiftAvailableDate(context: Context) : BaseViewItem<DataItemDynamic>(context)
{
    /**
     * Target moment from setData. While it is null, each task run returns at once and the digits
     * keep their previous values.
     */
    private var date: Date? = null

    /**
     * The title wraps within the display width minus the side padding on both edges.
     */
    private val slTitle: StaticLayoutWrapper = Paints.GetSL("gift_page_countdown".str, displayWidth - paddingSideTextConst * 2, Layout.Alignment.ALIGN_CENTER, "OpenSans-SemiBold.ttf", 18, -10404866).wrap()
    private val slHours: StaticLayoutWrapper = Paints.GetSL("n_hours".str.uppercase(), Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf", textSizeUnitsConst, -10404866).wrap()
    private val slMinutes: StaticLayoutWrapper = Paints.GetSL("n_minutes".str.uppercase(), Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf", textSizeUnitsConst, -10404866).wrap()
    private val slSeconds: StaticLayoutWrapper = Paints.GetSL("n_seconds".str.uppercase(), Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf", textSizeUnitsConst, -10404866).wrap()
    private val slDots: StaticLayoutWrapper = Paints.GetSL(":", Layout.Alignment.ALIGN_CENTER, "OpenSans-Light.ttf", textSizeConst, -10404866).wrap()

    /**
     * The digit cells in left-to-right order are tens and units of hours, minutes and seconds.
     * Each one draws at the canvas origin as onDraw has translated it.
     */
    private val hourDecade = GiftDateNumber(this)
    private val hourUnits = GiftDateNumber(this)
    private val minuteDecade = GiftDateNumber(this)
    private val minuteUnits = GiftDateNumber(this)
    private val secondDecade = GiftDateNumber(this)
    private val secondUnits = GiftDateNumber(this)

    // Updates the countdown digits; reloads the list once the date has passed.
    private val service = object : RepeatingTask()
    {
        public override fun process()
        {
            val date = this@UIItemGiftAvailableDate.date ?: return
            // diff is treated as milliseconds below, since it is divided by 1000 to get seconds.
            val diff = date.time - TimeUtils.getNowLong()
            if (diff <= 0)
            {
                // At zero or below, the nearest UIRequestRecycle ancestor reloads. If no such
                // ancestor is found, nothing happens, and the same check repeats on every later
                // run.
                ViewHelper.SearchParent(UIRequestRecycle::class.java, this@UIItemGiftAvailableDate)?.reloadAdapter()
                return
            }

            // Example: a diff of 3723500 gives sec 3723 and seconds 3, then min 62 and minutes 2,
            // then hours 1, shown as 01:02:03.
            var sec = diff / 1000
            val seconds = sec % 60

            var min = sec / 60
            val minutes = min % 60

            var hours = min / 60
            // Only two hour cells exist, so hours wrap modulo 100: 125 hours displays as 25.
            hours %= 100

            hourDecade.setNumber((hours / 10).toInt())
            hourUnits.setNumber((hours % 10).toInt())
            minuteDecade.setNumber((minutes / 10).toInt())
            minuteUnits.setNumber((minutes % 10).toInt())
            secondDecade.setNumber((seconds / 10).toInt())
            secondUnits.setNumber((seconds % 10).toInt())
        }

        // The short rerun interval passed to RepeatingTask lets the seconds digits change
        // promptly.
        public override fun getTimeout(): Int = 50
    }

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()
        // Starting here and stopping on detach keeps the task from running while the view is
        // off-window.
        service.start()
    }

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()
        service.stop()
    }

    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)

        slTitle.draw(canvas, measuredWidth / 2, paddingTopTextConst)

        canvas.save()
        // Moves the origin to the left edge of the horizontally centred countdown row, placed
        // below the title and the gap. Every later coordinate is relative to this origin.
        canvas.translate((measuredWidth - contentWidthConst) / 2f, (paddingTopTextConst + slTitle.height + paddingTopCountdownConst).toFloat())

        // Labels sit at y heightConst, under the digit row, each centred on its digit pair. Hours
        // centre at one cell width. Minutes centre after two cells, a colon slot and one more
        // cell. Seconds centre one pair and one colon further right.
        slHours.draw(canvas, widthConstF, heightConst)
        slMinutes.draw(canvas, widthConstF * 2 + widthDotsConst + widthConstF, heightConst)
        slSeconds.draw(canvas, widthConstF * 2 + widthDotsConst + widthConstF * 2 + widthDotsConst + widthConstF, heightConst)

        // The clip is applied after the translate and after the labels are drawn, so it limits
        // only the digits and colons to the contentWidthConst by heightConst row.
        Paints.Rect.set(0, 0, contentWidthConst, heightConst)
        canvas.clipRect(Paints.Rect)
        hourDecade.draw(canvas)
        // Each translate advances by the width just drawn, so the draw order must match the
        // left-to-right digit order.
        canvas.translate(widthConstF, 0f)
        hourUnits.draw(canvas)
        canvas.translate(widthConstF, 0f)
        // The colon is centred in its slot and lifted by yDotsOffsetConstF.
        slDots.draw(canvas, widthDotsConst / 2, yDotsOffsetConstF, heightConst)
        canvas.translate(widthDotsConstF, 0f)
        minuteDecade.draw(canvas)
        canvas.translate(widthConstF, 0f)
        minuteUnits.draw(canvas)
        canvas.translate(widthConstF, 0f)
        slDots.draw(canvas, widthDotsConst / 2, yDotsOffsetConstF, heightConst)
        canvas.translate(widthDotsConstF, 0f)
        secondDecade.draw(canvas)
        canvas.translate(widthConstF, 0f)
        secondUnits.draw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // The height stacks the top padding, title, gap, digit row, labels and bottom padding,
        // matching the layout in onDraw. The width comes from the parent's spec.
        super.onMeasure(
            widthMeasureSpec, (paddingTopTextConst + slTitle.height + paddingTopCountdownConst + heightConst + slHours.height + paddingBottomHoursConst).getMeasureSpec()
        )
    }

    override fun setData(data: DataItemDynamic)
    {
        // Parses gift.available_date with this pattern and replaces any earlier date. The next
        // task run picks up the new value.
        date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "gift", "available_date")
    }

    companion object
    {
        const val textSizeConst = 45
        private const val textSizeUnitsConst = 10

        private val paddingTopTextConst: Int = Dimen.d10
        private val paddingTopCountdownConst: Int = paddingTopTextConst
        private val paddingBottomHoursConst: Int = paddingTopCountdownConst

        private val widthDotsConst: Int = Dimen.d30
        private val widthDotsConstF: Float = widthDotsConst.toFloat()
        private val yDotsOffsetConstF: Float = -Dimen.f3

        // The full row is six digit cells plus two colon slots. onDraw centres this width and
        // clips to it.
        private val contentWidthConst: Int = widthConst * 6 + widthDotsConst * 2
        private val paddingSideTextConst: Int = Dimen.d50
    }
}
