/*
 * Bar shown above the keyboard for a UIEditor: a d1 separator line on top and a horizontally
 * centered row of square symbol buttons below it. Each button vibrates and appends its symbol to
 * the editor when tapped.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundSafe
import com.session.core.utils.VibratorHelper
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor")
class UIPanelChatEditorKeyboardAddon(context: Context, editor: UIEditor) : UIEditorKeyboardAddon(context) {

    private val linear: LinearLayout = LinearLayout(context)

    init {
        // fixedHeight must be assigned before the buttons are built, because each button uses it
        // for both its width and its height.
        fixedHeight = RealSizes.d42
        setBackgroundColor(0xffffffff.toInt())

        // A d1-high light line separates the bar from the content above it.
        addView(View(context).apply { setBackgroundColor(0xfff2f2f2.toInt()) }, LPR.create(RealSizes.d1).get())

        addView(linear, LPR.createWrap().centerH().get())

        // Each string in this list becomes one button; the row wraps its content, so it stays
        // centered however many symbols there are.
        listOf("#", "@").forEach { it ->
            linear.addView(
                TextView(context).apply {
                    Paints.SetText(this, "OpenSans-SemiBold.ttf", 20, 0xff000000.toInt())
                    gravity = Gravity.CENTER
                    text = it
                    click {
                        VibratorHelper.vibrate()
                        editor.append(it)
                    }
                    // The ripple's base color is fully transparent, so the white bar shows through
                    // until the button is pressed.
                    setBackgroundSafe(DrawableUtils.Ripple(0x00000000, 0x444F47D7, 0))
                }, LPL.create(fixedHeight, fixedHeight).get()
            )
        }
    }

}
