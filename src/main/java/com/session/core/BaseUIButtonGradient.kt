/*
 * Base class for single-line, uppercased button text views whose height, text size and corner
 * radius come from subclasses. Every change to the enabled state, the black-text flag or
 * customTextColor reruns textColor(), which applies the font, size and a color that is dimmed to
 * alpha 110 when disabled. Backgrounds combine a rounded fill or stroke with a ripple.
 */
package com.session.core

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.isDarkColor
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import java.util.Locale

abstract class BaseUIButtonGradient : AbstractTitleDialogView.ButtonTextView, IKeyboardCloserExcludeView {

    companion object {
        const val alphaDisabled = 110
    }

    private var isBlack = false
    /**
     * When set, this takes priority over the black or white choice, and the setter reapplies the
     * color at once.
     */
    var customTextColor: Int? = null
        set(value) {
            field = value
            textColor()
        }
    var strokeWidth: Float = RealSizes.f2

    abstract val roundSize: Int
    abstract val predefinedHeight: Int
    abstract val predefinedTextSize: Int

    constructor(context: Context) : super(context) {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        textColor()
        setColor(null)
        isSingleLine = true
    }

    /**
     * The height is always forced to predefinedHeight, whatever the parent asks, while the width
     * is measured normally.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            super.onMeasure(widthMeasureSpec, getMeasureSpec(predefinedHeight))

    /**
     * Color priority is customTextColor, then black if isBlack is set, else white; for example,
     * disabled white text gets alpha 110 out of 255.
     */
    private fun textColor() = Paints.SetText(
            this@BaseUIButtonGradient,
            "OpenSans-SemiBold.ttf",
            predefinedTextSize,
            (customTextColor ?: if (isBlack) Color.BLACK else Color.WHITE).colorWithAlpha(if (isEnabled)  255 else alphaDisabled)
    )

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        textColor()
    }

    /**
     * Passing null gives the default fill with a 0xAAFFFFFF ripple; a given color gets 0x444F47D7
     * when light and 0xAAFFFFFF when dark.
     */
    fun setColor(color: Int?) = setBackground(if (color == null) {
        DrawableUtils.Combine(
                DrawableUtils.Round(-11686913, roundSize),
                DrawableUtils.Ripple(0, 0xAAFFFFFF.toInt(), roundSize)
        )
    } else DrawableUtils.Combine(
            DrawableUtils.Round(color, roundSize),
            DrawableUtils.Ripple(0, if (!color.isDarkColor()) 0x444F47D7 else 0xAAFFFFFF.toInt(), roundSize)
    ))

    fun setBlackText() {
        isBlack = true
        textColor()
    }

    fun setStrokeColor(strokeColor: Int = -11686913, fillColor: Int = Color.WHITE) {
        // Light fills choose black text, but customTextColor is set afterwards and takes priority,
        // so the text shows in the stroke color.
        isBlack = !fillColor.isDarkColor()
        background = DrawableUtils.Combine(
                DrawableUtils.Ripple(fillColor, if (fillColor.isDarkColor()) 0xAAFFFFFF.toInt() else 0x444F47D7, roundSize),
                DrawableUtils.RoundStroke(strokeColor, strokeWidth, roundSize.toFloat())
        )
        customTextColor = strokeColor
    }

    /**
     * Only String text is uppercased, and Locale.ROOT keeps the result the same on every device
     * locale; other CharSequence types, such as spanned text, pass through unchanged.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) = super.setText(((text as? String)?.uppercase(Locale.ROOT) ?: text), type)

    override fun isExcluded() = true
}
