/*
 * Renders one gift tile of a store showcase onto a canvas: a rounded, inset image, a price badge
 * in the top-left corner and, when the data has a sharing text, a QR badge in the top-right
 * corner. setData reads the dynamic data, starts the image load, builds the price text layout,
 * sets the badge flags and invalidates the host view; draw then paints from that cached state.
 * Until setData supplies data, draw paints only what the getters already hold. Every draw reuses
 * the shared Paints rect and paint objects, so each step sets their bounds and colors before use.
 */
package com.session.market.ui.store.main.showcase.gift

import android.graphics.Canvas
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.displayWidth
import com.session.core.extensions.noZero
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double
import com.garraria.updater.string

class GiftCard(private val view: View) {
    /**
     * Mutable, but height stays fixed from widthConst, so changing width alone does not keep the
     * tile at 4:3.
     */
    var width = widthConst

    val height = heightConst

    private var data: DataResultDynamic? = null

    private var slPrice: StaticLayoutWrapper? = null
    private val getter = BitmapPaintGetter(view).setAnimation()
    private val getterQr = BitmapPaintGetter(view).setResource("gift_qr_icon_svg")

    private var hasSharingLink = false

    private var isPriceColor = true

    fun draw(canvas: Canvas, left: Int, top: Int) {
        getter.getBitmap()?.let {
            canvas.save()

            val rect = Paints.Rect
            // Insets the image by paddingImageConst on all four sides, offset by the tile origin
            // passed in.
            rect.set(paddingImageConst + left, paddingImageConst + top, width - paddingImageConst + left, height - paddingImageConst + top)
            canvas.clipPath(Paints.ClipRound(rect, RealSizes.d5))
            // Draws with the getter's animation alpha so a newly loaded bitmap can fade in.
            ImageDrawer2.DrawImage(canvas, it, rect, true, true, getter.getAnimationAlpha(), false)
            canvas.restore()
        }

        slPrice?.let { cost ->
            val hc = topPaddingCost * 2 + cost.height

            val rectRs = Paints.RectF
            rectRs.setWH(left, top, cost.width + leftPaddingCost * 2, hc)

            Paints.FillPaint.color = if (isPriceColor) 0xff6345f5.toInt() else 0xffd55745.toInt()
            canvas.drawRoundRect(rectRs, roundCost, roundCost, Paints.FillPaint)
            Paints.StrokePaint.color = 0xffffffff.toInt()
            Paints.StrokePaint.strokeWidth = RealSizes.f1
            val w2 = Paints.StrokePaint.strokeWidth / 2
            // A stroke is centered on the shape edge, so insetting by half its width keeps the
            // white border inside the filled badge; the radius shrinks by the same amount so the
            // corners stay concentric.
            rectRs.inset(w2, w2)
            canvas.drawRoundRect(rectRs, roundCost - w2, roundCost - w2, Paints.StrokePaint)

            cost.draw(canvas, leftPaddingCost + left, top, hc)
        }

        if (hasSharingLink) {
            getterQr.getBitmap()?.let {
                val ps = RealSizes.d5
                val w2 = RealSizes.d4
                // Leaves ps of padding left of and above the icon and w2 to its right and below,
                // since the icon rect starts at ps inside the badge.
                val sz = sizeQrConst + ps + w2

                val rectRs = Paints.RectF
                // Aligns the badge to the tile's right edge and top.
                rectRs.setWH(width - sz + left, top, sz, sz)

                Paints.FillPaint.color = colorWithAlpha(0xffffffff.toInt(), 240)

                canvas.drawRoundRect(rectRs, roundCost, roundCost, Paints.FillPaint)
                val rect = Paints.Rect
                rect.setWH(width - sz + ps + left, ps + top, sizeQrConst, sizeQrConst)
                ImageDrawer2.DrawImage(canvas, it, rect, false)
            }
        }
    }

    fun setData(data: DataResultDynamic?) {
        val image = data?.string("image")
        image?.let { getter.setUrl(createImageUrl(it, ImageQualitySettings.TWO_TILES_4x3_PRESET)) }
        // A missing image resets the getter rather than setting a new URL.
        if (image == null) getter.reset()

        slPrice = data?.let {
            val cs = chars()
            val price = it.double("price") ?: 0.0
            val discount = it.double("discount") ?: 0.0
            // Regular price color only for a non-zero price without a discount
            isPriceColor = price != 0.0 && !(discount > 0.0)
            // With price 0 and discount 15 the badge shows the discount with a percent sign in the
            // red color; with price 100 and no discount it shows 100 in the store currency in
            // purple.
            cs.appendPriceText(
                price.noZero() ?: discount,
                if (price == 0.0 && discount > 0.0) "%" else it.string("store", "currency"),
                20,
                0xffffffff.toInt()
            )
            Paints.GetSL(cs, "OpenSans-Regular.ttf", 20, 0xffffffff.toInt()).wrap()
        }
        // Only the presence of sharing_text matters here; its content is not read.
        hasSharingLink = data?.string("sharing_text") != null
        view.invalidate()
        this.data = data
    }

    companion object {
        /**
         * Half the display width minus a small gap, with height at a 4:3 ratio to match the
         * requested image preset.
         */
        internal val widthConst = displayWidth / 2 - RealSizes.d5
        internal val heightConst = widthConst * 3 / 4

        private val sizeQrConst = RealSizes.d24
        internal val paddingImageConst = RealSizes.d4

        private val roundCost = RealSizes.f7
        private val topPaddingCost = RealSizes.d6
        private val leftPaddingCost = RealSizes.d10
    }
}
