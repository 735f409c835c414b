/*
 * Wraps a UIButtonGradient in a RelativeLayout so the container's enabled state, click listener,
 * color and text all go straight to the inner button. Height is pinned to AppConst.HeightButton
 * whatever the parent asks for, and each visibility change notifies IOnVisibilityChange listeners.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.UIButtonGradient
import com.session.core.extensions.getMeasureSpec
import com.session.core.ui.IOnVisibilityChange
import com.garraria.RealSizes
import com.garraria.shorts.LPR

open class UIButtonMigration(context: Context) : RelativeLayout(context), IOnVisibilityChange {
    val button = UIButtonGradient(context)

    init {
        // The button is vertically centered with RealSizes.d16 margins.
        addView(
            button, LPR.create()
                .margins(
                    RealSizes.d16,
                    0,
                    RealSizes.d16
                )
                .centerV()
                .get()
        )
    }

    /**
     * Reports the inner button's state; the layout's own enabled flag is never set here.
     */
    override fun isEnabled(): Boolean {
        return button.isEnabled
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec passes through unchanged, but the height spec is always replaced.
        super.onMeasure(widthMeasureSpec, AppConst.HeightButton.getMeasureSpec())
    }

    fun setColor(it: Int?) {
        button.setColor(it)
    }

    override fun setEnabled(it: Boolean) {
        button.isEnabled = it
    }

    override fun setOnClickListener(it: View.OnClickListener?) {
        button.setOnClickListener(it)
    }

    // Callers write both text = ... and setText(...).
    var text: CharSequence
        get() = button.text
        /**
         * The JVM name avoids a clash with the setText method below, which has the same signature.
         */
        @JvmName("setTextValue") set(it) { button.text = it }

    fun setText(it: CharSequence) {
        button.text = it
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Listeners run only after the new visibility has been applied.
        performVisibilityChangeListener()
    }

    fun setupWhiteButton() {
        button.setColor(Color.WHITE)
        button.setTextColor(Color.BLACK)
    }
}
