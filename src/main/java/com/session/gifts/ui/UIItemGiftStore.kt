/*
 * Draws a tappable store row with a round logo on the left and, beside it, the store name plus
 * optional cashback and kickback lines. Tapping opens the shop card path built from the store id
 * of the currently bound item. setData picks the logo source (a remote image, or a placeholder
 * made from the name), builds the styled text and lays it out for the width left after the logo
 * and paddings. onMeasure sets a fixed row height, and onDraw centres the logo vertically inside
 * it.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.runUrl
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.recycle.futureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_
import com.garraria.updater.string

class UIItemGiftStore(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val getter = BitmapPaintGetter(this)

    init {
        // The store id is read from data when the tap happens, so after a rebind the click follows
        // the new item.
        click {
            "/shop/card/${data.int_("gift", "store", "id")}".runUrl()
        }
    }

    override fun onDraw(canvas: Canvas) {

        canvas.drawColor(-1)

        getter.bitmap?.let {
            val rect = Paints.Rect
            // Vertically centred: a row of d10+d10+d50 leaves (height − d50)/2 = d10 above the
            // logo.
            rect.setWH(logoPaddingLeft, (measuredHeight - logoSize) / 2, logoSize, logoSize)
            // save/restore limits the circular clip to the logo, so the text drawn afterwards is
            // not clipped.
            canvas.save()
            canvas.clipPath(Paints.ClipCircle(rect))
            ImageDrawer2.DrawImage(canvas, it, rect, true)

            canvas.restore()
        }

        // The text starts just right of the logo, at d16 + d50 + d16 from the left edge.
        slName.draw(canvas, logoPaddingLeft + logoSize + betweenPadding, 0, measuredHeight)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The row height depends only on the logo and its padding, not on how many text lines
        // setData built; heightMeasureSpec is ignored.
        super.onMeasure(widthMeasureSpec, (logoPaddingTop + logoPaddingTop + logoSize).getMeasureSpec())
    }

    /**
     * Built in setData and read in onDraw, so setData must run before the first draw.
     */
    private lateinit var slName: StaticLayoutWrapper

    override fun setData(data: DataResultDynamic.DataItemDynamic) {


        val storeName = data.string("gift", "store", "name") ?: ""
        val logoImage = data.string("gift", "store", "logo_image")

        if (logoImage != null)
            getter.setUrl(
                createImageUrl(logoImage, ImageQualitySettings.THREE_TILES_1x1_PRESET))
        else
            getter.setPlaceholder(storeName)

        val charsSS = CharsStyler.create(storeName, 16, Color.BLACK)

        // A setting counts only when the string is present and notEmpty yields non-null; otherwise
        // its line is skipped.
        val kickLoyaltyPerc = data.string("gift", "store", "kick_loyalty_settings")?.notEmpty()
        val kickLoaltyMax = data.string("gift", "store", "kick_max_loyalty_settings")?.notEmpty()

        // The first extra starts a new line. When both settings exist, the second joins that line
        // after two spaces, giving "Name\ncashback: X  kickbacks: Y". With only the max set, it
        // gives "Name\nkickbacks: Y".
        if (kickLoyaltyPerc != null) {
            charsSS.append("\n")
            charsSS.append("${"cashback".str}: $kickLoyaltyPerc", 14, -7182620)
        }

        if (kickLoaltyMax != null) {
            charsSS.append(if (kickLoyaltyPerc != null) "  " else "\n")
            charsSS.append("${"kickbacks".str}: $kickLoaltyMax", 14, -7182620)
        }

        // Wrap width is futureWidth minus the left padding twice (the right margin mirrors the
        // left), the logo and the gap. This lets the layout be built at bind time, before the view
        // is measured.
        slName =
            Paints.GetSL(charsSS.get(), futureWidth - logoPaddingLeft - logoPaddingLeft - logoSize - betweenPadding, "OpenSans-Regular.ttf", 16, Color.BLACK).wrap()


    }

    companion object {

        private val logoSize = RealSizes.d50
        private val logoPaddingTop = RealSizes.d10
        private val logoPaddingLeft = RealSizes.d16

        /**
         * The gap between logo and text reuses the left padding value.
         */
        private val betweenPadding = logoPaddingLeft
    }
}
