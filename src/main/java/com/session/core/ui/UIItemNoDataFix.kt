/*
 * An empty-state view that stacks an image, a message and an optional gradient button vertically,
 * centered on a light background. When used as a list item, it stretches to its grandparent's
 * height minus the item margin, but never below its content height. A keyboard-change event
 * requests a new layout so that this height is recomputed. setData fills each piece and shows the
 * button only when both a label and a callback are present.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradient
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.BitmapProvider
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

open class UIItemNoDataFix(context: Context) : EventsUtils.BindedRelativeLayout(context), ListVisualizer.DataBinder<DataItemNoDataFix>, BitmapProvider {

    private val linearLayout = LinearLayout(context)

    private val image = ResourceImageLayout(context)

    /**
     * When false, onMeasure passes the incoming specs through unchanged and skips the
     * stretched-height computation.
     */
    @JvmField
    var isItem = true

    private val text = TextView(context)
            .also {
                it.gravity = Gravity.CENTER_HORIZONTAL
                Paints.SetText(it, "OpenSans-Regular.ttf", 20, 0xFF000000.toInt())
            }

    private val button = UIButtonGradient(context).also {
        it.setPadding(RealSizes.d32, 0, RealSizes.d32, 0)
    }

    init {

        linearLayout.orientation = LinearLayout.VERTICAL

        setBackgroundColor(0xFFF5FAFF.toInt())

        linearLayout.addView(image, LPL.create(LPR.MATCH.toInt(), RealSizes.d220).margins(RealSizes.d40, 0, RealSizes.d40).gravity(Gravity.CENTER_HORIZONTAL).get())

        linearLayout.addView(text, LPL.createWrap().margins(RealSizes.d30, RealSizes.d20, RealSizes.d30).gravity(Gravity.CENTER_HORIZONTAL).get())

        linearLayout.addView(button, LPL.create(LPL.WRAP.toInt(), LPL.WRAP.toInt()).gravity(Gravity.CENTER_HORIZONTAL).marginTop(RealSizes.d32).get())

        addView(linearLayout, LPR.createMW().center().get())

    }

    override fun handle(event: Int, payload: Any?) {

        // Requests a new layout so that onMeasure reads the grandparent's current measured height
        // again.
        if (UIShell.eventKeyboardChange == event) {
            requestLayout()
        }

    }

    /**
     * Kept so that onMeasure can subtract the item's margin. While it is null, the margin counts
     * as 0.
     */
    private var data: DataItemNoDataFix? = null

    private var availableHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        if (isItem) {

            // Fill the grandparent's height minus the item margin, but never less than the content
            availableHeight = (parent?.parent?.let { if (it is View) it else null }?.measuredHeight ?: 0) - (data?.margin
                    ?: 0)

            // The content is measured first, with the incoming specs, so that its height can act
            // as the lower bound.
            linearLayout.measure(widthMeasureSpec, heightMeasureSpec)

            // For example, a 1000 px grandparent with margin 40 gives 960, but content 1100 px
            // tall makes the view 1100. With no grandparent view, the start is 0 minus the margin,
            // so the content height wins.
            super.onMeasure(widthMeasureSpec, getMeasureSpec(availableHeight.coerceAtLeast(linearLayout.measuredHeight)))

        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    }

    override fun setData(position: Int, data: DataItemNoDataFix) {

        this.data = data

        text.text = data.text
        image.setResource(data.imageId, false)

        // With either the label or the callback missing, the button is hidden and its previous
        // listener is cleared. A later tap then cannot run the callback of an item bound earlier.
        if (data.textButton != null && data.callback != null) {

            button.visible()
            button.setText(data.textButton)
            button.setOnClickListener {
                data.callback.invoke(context)
            }

        } else {
            button.gone()
            button.setOnClickListener(null)
        }

    }

    /**
     * Always reports no bitmap to BitmapProvider callers.
     */
    override fun findBitmap(): Bitmap? = null

}
