/*
 * Draws a privilege card: a background image or, failing that, a dark rounded rectangle, with a
 * centered status block and, in the strip below it, an optional card number on the left and an
 * optional expiry date on the right. setData builds the text layouts and sets the background
 * source, and onDraw only places and paints them. setData must therefore run before the first
 * draw, because slStatus is lateinit.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string
import java.text.SimpleDateFormat
import java.util.Locale

class MlmPrivilegeCardView(context: Context) : View(context) {
    private val getterBackground = BitmapPaintGetter(this)

    private lateinit var slStatus: StaticLayoutWrapper
    /**
     * Null when the item has no card number, and onDraw then skips that row; slEndDate works the
     * same way for a missing end date.
     */
    private var slCardNumber: StaticLayoutWrapper? = null
    private var slEndDate: StaticLayoutWrapper? = null


    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Card size and left offset are read from UIItemMlmPrivilegeGallery rather than from this
        // view's own measurements.
        val heightCard = UIItemMlmPrivilegeGallery.heightCard
        val widthCard = UIItemMlmPrivilegeGallery.widthCard
        val xCard = UIItemMlmPrivilegeGallery.xCard

        val bitmap = getterBackground.bitmap
        val y = 0
        if (bitmap != null) {
            val rect = Paints.Rect
            rect.setWH(xCard, y, widthCard, heightCard)
            ImageDrawer2.DrawImage(canvas, bitmap, rect, false)
        } else {
            // Plain rounded card while no background image is available
            val rectF = Paints.RectF
            rectF.setWH(xCard, y, widthCard, heightCard)
            val paint = Paints.FillPaint
            paint.color = 0xFF293357.toInt()
            canvas.drawRoundRect(rectF, RealSizes.f8, RealSizes.f8, paint)
        }

        val textX = xCard + RealSizes.d16
        // Throws UninitializedPropertyAccessException if setData has not yet assigned slStatus.
        slStatus.draw(canvas, textX, y, measuredHeight)

        // freeHeight is the free height above or below the centered status block. For example, a
        // height of 300 with a status height of 100 gives freeHeight = 100, and the lower rows
        // start at lowerTop = 200.
        val freeHeight = (measuredHeight - slStatus.height) / 2
        val lowerTop = freeHeight + slStatus.height

        slCardNumber?.draw(canvas, textX, lowerTop, freeHeight)
        // The date layout is built with ALIGN_OPPOSITE, so its x is the view's right side minus
        // the same card offset and 16 inset used on the left.
        slEndDate?.draw(canvas, measuredWidth - xCard - RealSizes.d16, lowerTop, freeHeight)
    }

    private lateinit var data: DataResultDynamic.DataItemDynamic

    fun setData(data: DataResultDynamic.DataItemDynamic) {
        this.data = data

        // A missing color and a string that Color.parseColor rejects both fall back to opaque
        // white.
        val color: Int = data.string("color").let { color ->
            color?.let {
                try {
                    Color.parseColor(it)
                } catch (e: Throwable) {
                    null
                }
            } ?: 0xFFFFFFFF.toInt()
        }

        // With no "bg" value the getter is reset instead.
        data.string("bg") ?. let { getterBackground.setResource(it) }
            ?: getterBackground.reset()

        // Every text size derives from display width; a 1080-pixel display gives 24, so the name
        // is 24, the status label 14, the card number 18, and the expiry label and date 12 and 14.
        val textSize = getDisplayWidth() / 45

        slStatus = (chars().size(textSize).text(data.string("name")).line()
            .size (textSize - 10).text("mlm_privilege_status".str))
            .let { Paints.GetSL(it, "OpenSans-SemiBold.ttf", textSize - 8, color) }
            .wrap()


        // Reassigned on every call, so a rebind without a card number clears the previous one.
        slCardNumber = data.string("card_number") ?. let {
            Paints.GetSL(it, "OpenSans-SemiBold.ttf", textSize - 6, 0xFFFFFFFF.toInt()).wrap()
        }

        slEndDate = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "end_date") ?. let { date ->
            (chars()
                .size(textSize - 12).text("expiry_date".str)
                .line().size(textSize - 10).text(SimpleDateFormat("MM.yyyy", Locale.ROOT).format(date)))
                .let { Paints.GetSL(it, Layout.Alignment.ALIGN_OPPOSITE, "OpenSans-SemiBold.ttf", textSize - 8, 0xFFFFFFFF.toInt()) }
                .wrap()
        }
    }
}
