/*
 * Draws one store row: a circular logo on the left, up to two lines of text (cashback and kickback
 * values, then the store name), and an optional distance button under the text. setData fills both
 * lateinit fields and builds the text layout and button, so it must run before any draw or click
 * that reads them. A tap on the row opens the store card. A tap on the button goes back to the
 * parent map and asks it for directions to the marker. onDraw lifts the text to the image top when
 * the button is visible and otherwise uses the whole row height.
 */
package com.session.gifts.ui.swipe

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.session.core.UIButtonGradientSmall
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.drawable.icon
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setWH
import com.session.core.extensions.visible
import com.session.core.extensions.wrap
import com.session.core.interfaces.mapsOpt
import com.session.core.runUrl
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FormatHelper
import com.session.core.utils.medium
import com.garraria.DrawImage
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.trimChars
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import com.garraria.updater.string

class UIViewKickSwipeStore(
    context: Context
) : RelativeLayout(context) {
    companion object {
        private val imageSizeConst = RealSizes.d66
        private val imageLeftConst = RealSizes.d2
        private val textLeftConst = RealSizes.d14
        private val buttonTopConst = RealSizes.d5
        /**
         * Raises the text by the same amount as the gap left between the text and the button.
         */
        private val textTopOffsetConst = -buttonTopConst
    }

    /**
     * Accessing either field before setData throws UninitializedPropertyAccessException.
     */
    lateinit var kickData: DataItemKicksSwipe
    lateinit var markerData: DataResultDynamic

    private val getterStore = BitmapPaintGetter(this).setAnimation()
    private var slStore: StaticLayoutWrapper? = null

    private val buttonDistance = UIButtonGradientSmall(context).apply {
        setPadding(RealSizes.d12, 0, RealSizes.d12, 0)
        strokeWidth = RealSizes.f1
        setStrokeColor(Color.WHITE, Color.TRANSPARENT)
        // Does nothing when the item has no parent map. The cast relies on that map also being a
        // View. A marker without an id requests directions for id 0.
        click {
            searchNavShell()?.apply {
                val parentMap = kickData.parentMap
                if (parentMap != null) {
                    requestBackTo(parentMap as View)
                    val id = markerData.int("id") ?: 0
                    parentMap.getDirectionsById(id, false)
                }
            }
        }
    }

    init {
        // Without this, a RelativeLayout skips onDraw, and the logo and text would never appear.
        setWillNotDraw(false)
        addView(buttonDistance)
        click {
            runUrl("/shop/card/${markerData.int("store", "id")}")
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // No bitmap yet means nothing is drawn for the logo. The image is centered vertically at
        // the left edge.
        getterStore.getBitmap()?.let {
            val rect = Paints.Rect
            rect.setWH(
                imageLeftConst,
                (measuredHeight - imageSizeConst) / 2,
                imageSizeConst,
                imageSizeConst
            )
            // save/restore keeps the circular clip from cutting off the text drawn afterwards.
            canvas.save()
            canvas.clipPath(Paints.ClipCircle(rect))
            DrawImage(canvas, it, rect, true, true, getterStore.getAnimationAlpha(), true)
            canvas.restore()
        }
        // Visible button: the text starts at the image top minus the offset, leaving room below
        // for the button. Hidden button: the text gets the range 0..measuredHeight instead of a
        // fixed top.
        if (buttonDistance.visibility == View.VISIBLE) {
            slStore?.draw(
                canvas,
                imageLeftConst + imageSizeConst + textLeftConst,
                (measuredHeight - imageSizeConst) / 2 + textTopOffsetConst
            )
        } else {
            slStore?.draw(
                canvas,
                imageLeftConst + imageSizeConst + textLeftConst,
                0, measuredHeight
            )
        }
    }

    /**
     * Ignores the parent's specs: the width is the display width minus d40 and the height is the
     * shared row height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            displayWidth.minus(RealSizes.d40).getMeasureSpec(),
            UIScreenKickSwipe.heightStoreConst.getMeasureSpec()
        )
    }

    fun setData(data: DataItemKicksSwipe) {
        kickData = data
        markerData = data.data

        val name = data.data.string("store", "name") ?: ""
        val logo = data.data.string("store", "logo_image")
        // Without a logo URL, a placeholder is built from the name, which may be "".
        if (logo != null) {
            getterStore.setUrl(
                createImageUrl(
                    logo, ImageQualitySettings.FOUR_TILES_1x1_PRESET
                )
            )
        } else {
            getterStore.setPlaceholder(name)
        }
        val sp = chars().apply {
            medium()
            size(16)

            // A value that is null, or that notEmpty turns into null, is left out of the first
            // line.
            val loyalty = data.data.string("store", "kick_loyalty_settings")?.notEmpty()
            val kickMax = data.data.string("store", "kick_max_loyalty_settings")?.notEmpty()

            if (loyalty != null) {
                this.text("${getStr("cashback")} $loyalty")
            }
            // Two spaces separate the values only when both are present.
            if (loyalty != null && kickMax != null) {
                this.text("  ")
            }
            if (kickMax != null) {
                this.text("${getStr("kickbacks")} $kickMax")
            }

            this.text("\n")
            // The second line, the store name, is smaller and semi-transparent white.
            size(14).color(0xCCFFFFFF.toInt())

            this.text(name)
        }

        // Limited to two lines. The width is the row width less the text's left offset and a
        // further d16.
        slStore = trimChars(
            sp, 2, Paints.GetPaint(
                "OpenSans-Regular.ttf", 14, Color.WHITE
            ), displayWidth - RealSizes.d40 - (imageLeftConst + imageSizeConst + textLeftConst) - RealSizes.d16
        ).wrap()

        // Without location access or a parent map, there is no distance and the button is hidden.
        val distance = if (mapsOpt?.isLocationEnabled == true)
            data.parentMap?.getDistanceTo(data.data)
        else null
        if (distance != null) {
            // At 1000 m and above the distance is shown in kilometres with one fractional digit;
            // below that it is shown in whole metres.
            val text = if (distance >= 1000) {
                "${FormatHelper.getPrice(distance / 1000, 1)} ${getStr("unit_km")}"
            } else {
                "${FormatHelper.getPrice(distance, 0)} ${getStr("unit_meter")}"
            }
            // For example, 1660 m gives 20 min. Above 30 min (from about 2573 m) only the distance
            // is shown.
            val min = (distance / 83).toInt() // 5 km/h
            buttonDistance.setText(chars().icon(buttonDistance, RealSizes.d16, RealSizes.d16, "gift_geo_marker_svg")
                .text(
                    if (min > 30) {
                        " $text "
                    } else {
                        " $min ${getStr("unit_min")}  •  $text"
                    }
                )
            )
            buttonDistance.translationX = (imageLeftConst + imageSizeConst + textLeftConst).toFloat()
            // Uses the constant row height, which matches what onMeasure sets, to place the button
            // a small gap below the laid-out text.
            buttonDistance.translationY = (UIScreenKickSwipe.heightStoreConst - imageSizeConst) / 2f + textTopOffsetConst + (slStore?.height ?: 0) + buttonTopConst
            buttonDistance.visible()
        } else {
            // While the button is hidden, onDraw uses the full-height text placement.
            buttonDistance.invisible()
        }
    }
}
