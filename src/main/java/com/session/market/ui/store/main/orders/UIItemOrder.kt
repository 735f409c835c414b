/*
 * Draws one order row of fixed height. The row holds a title built from the order id and a
 * formatted date, a red failure line when the payment status is not 100, and a gray arrow at the
 * right edge. A counter badge sits just after the widest title line. The badge is not a child view
 * but a drawable painted in onDraw, so its position follows the text's measured layout.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getStr
import com.session.core.interfaces.counters
import com.session.core.utils.DateFormats
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class UIItemOrder(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private var text = TextView(context).apply {
        id = 0

        PaintsSessia.SetBlack(this, 14)

        gravity = Gravity.CENTER_VERTICAL
    }

    private val drawableCounter = counters.createDrawableCounterItemPoint(this)

    init {
        // ViewGroups skip onDraw by default; without this call, neither the white background nor
        // the counter would be painted.
        setWillNotDraw(false)

        val imageView = ImageView(context).apply {
            id = 1

            setImageResource(MarketDrawableIds.ic_spinner_arrow_gray)
        }

        addView(
            imageView, LPR
                .create(
                    RealSizes.d20,
                    RealSizes.d20
                )
                .right().centerV()
                .marginRight(
                    RealSizes.d8
                )
                .get()
        )

        addView(
            text, LPR
                .create()
                .leftOf(imageView.id)
                .marginLeft(
                    RealSizes.d16
                )
                .marginRight(
                    RealSizes.d40
                )
                .get()
        )
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)

        // The x offset puts the badge RealSizes.d10 past the widest line of the text. The y offset
        // centres it in the row, then moves it down by RealSizes.d1.
        drawableCounter.onlyDraw(
            canvas,
            text.left + getMaxLineWidth(text) +
                    RealSizes.d10,
            (measuredHeight - drawableCounter.intrinsicHeight) / 2 + RealSizes.d1
        )

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always exactly RealSizes.d60, whatever the parent asks for; the width is
        // left to the parent's spec.
        super.onMeasure(widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Dates are tried in this order: server_payment_date as given, then payment_date parsed
        // and formatted, then server_create_date, then create_date parsed and formatted. If none
        // of these exist, the result is an empty string.
        val date = data.getString(null, "server_payment_date") ?: with(
            data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "payment_date")
        ) {
            if (this != null) DateFormats.DayMonthYearTime.format(this) else null
        } ?: data.getString(null, "server_create_date") ?: with(
            data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "create_date")
        ) {
            if (this != null) DateFormats.DayMonthYearTime.format(this) else ""
        } ?: ""

        val order_id = data.getInteger(0,"id")

        val payment_status
                : Int? = data.getInteger(100, "payment_status")

        // For example, a template "Order %d, %s" with id 42 becomes "Order 42, " followed by the
        // chosen date.
        val title = getStr("market_order_title_short")
            .replace("%d", order_id.toString())
            .replace("%s", date)

        // Any status other than 100, including null, adds a second line with the buy_fail string
        // in red.
        text.text = when (payment_status) {
            100 -> {
                title
            }

            else -> {
                CharsStyler.create(title)
                    .append("\n")
                    .append(ScreenUtils.getStr("buy_fail"), 0xFFD55745.toInt())
                    .get()
            }
        }

        // The counter is keyed by this item's id, so each row shows the count for its own order.
        drawableCounter.setData("change_order_status_count", data.id)
    }

}
