/*
 * Draws one digit that rolls vertically when it changes, for a parent that shows part of a gift's
 * date. setNumber keeps the last decimal digit and, if a digit was already shown, records it with
 * a timestamp. draw then slides the old and new digits together for 900 ms, invalidating the
 * parent each frame. It finishes by painting a white fade over the box edges. Text layouts for
 * each digit live in a shared cache.
 */
package com.session.gifts.ui

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.Layout
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes

class GiftDateNumber(private val parent:UIItemGiftAvailableDate) {

    /**
     * The vertical gradient over heightConst is opaque white at both edges, half white at 14% and
     * 86%, and fully transparent from 28% to 72%, so the rolling digits fade out at the top and
     * bottom.
     */
    private val paintWhiteShadow = Paint().apply {
        isAntiAlias = true

        val h = heightConst.toFloat()

        val white = 0xffffffff.toInt()
        val whiteMain = 0x88ffffff.toInt()
        val whiteTransparent = 0x00ffffff

        shader = LinearGradient(0f, 0f, 0f, h,
            intArrayOf(white, whiteMain, whiteTransparent, whiteTransparent, whiteMain, white),
            floatArrayOf(0f, .28f/2, .28f, .72f, 1f - .28f/2, 1f), Shader.TileMode.CLAMP
        )
    }

    fun draw(canvas:Canvas) {
        // Nothing is drawn while number is null, not even the shadow.
        number?.run {

            val sl = createSl(this)

            val timestamp = System.currentTimeMillis()

            val rect = Paints.Rect
            rect.setWH(0, 0, widthConst, heightConst)
            Paints.FillPaint.color = 0x11000000

            // Slide the previous digit out while the new one comes in, for 900 ms after a change
            val lastSetup = lastSetup?.run {
                if (timestamp - changeTimestamp >= 900) null else this
            }?.also {
                val percent = timestamp - it.changeTimestamp
                // With an interpolated fraction f, the new digit sits at (f-1)*heightConst, above
                // the box, and the old one at f*heightConst, so both move down by the same amount.
                val offset = ImageDrawer2.interpolator_accelerate_decelerate
                    .getInterpolation((percent / 900f).coerceIn(0f, 1f)) * heightConst

                val sl2 = createSl(it.number)

                sl.draw(canvas, x = widthConst / 2, y = offset - heightConst, boxHeight = heightConst)
                sl2.draw(canvas, x = widthConst / 2, y = offset, boxHeight = heightConst)

                // Requesting another frame keeps the animation running until the 900 ms check
                // drops the change.
                parent.invalidate()
            }

            if(lastSetup == null)
                sl.draw(canvas, x = widthConst / 2, y = 0, boxHeight = heightConst)

            rect.setWH(0, 0, widthConst, heightConst)
            canvas.drawRect(rect, paintWhiteShadow)
        }
    }

    private var lastSetup:NumberChange? = null

    private var number:Int? = null

    fun setNumber(integer:Int?) {
        // Only the last digit is kept: 27 gives 7. Kotlin's remainder keeps the sign, so -3 stays
        // -3.
        val new = integer?.let { it % 10 }
        if(new != number) {
            // A change is recorded only when an earlier digit existed, so the first digit set just
            // appears.
            number?.run { lastSetup = NumberChange(this) }

            number = new
            parent.invalidate()
        }
    }

    /**
     * The timestamp defaults to the moment of construction, which is the moment of the change.
     */
    class NumberChange(val number:Int, val changeTimestamp:Long = System.currentTimeMillis())

    companion object {
        /**
         * Shared by every instance and keyed by digit, so each layout is built once with the same
         * font, size and colour.
         */
        private val mapSl = HashMap<Int, StaticLayoutWrapper>()

        private fun createSl(number:Int):StaticLayoutWrapper {
            return mapSl[number] ?: Paints.GetSL(number.toString(), Layout.Alignment.ALIGN_CENTER, "OpenSans-Light.ttf", 45, 0xff613bfe.toInt()).wrap().also {
                mapSl[number] = it
            }
        }

        internal val heightConst = RealSizes.d50

        internal val widthConst = RealSizes.d27
        internal val widthConstF = widthConst.toFloat()
    }
}
