/*
 * Row of single-character keys, one per entry in symbolsToKeyboard and in its order, that append
 * their character to the editor's pattern text when tapped.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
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

class UIEditorKeyboardSymbols(context: Context, val editor: UIPatterEditor, private val symbolsToKeyboard: List<Char>) : UIEditorKeyboardAddon(context) {
    private val linear = LinearLayout(context)

    init {
        // Set before the loop because each key is sized from it; later changes don't resize keys
        // already added.
        fixedHeight = RealSizes.intSize50
        setBackgroundColor(Color.WHITE)
        addView(linear, LPR.createWrap().centerH().get())
        for (i in symbolsToKeyboard){
            val textview = TextView(context).apply {
                Paints.SetText(this, "OpenSans-SemiBold.ttf", 18, Color.BLACK)
                gravity = Gravity.CENTER
                text = "$i"
                click {
                    VibratorHelper.vibrate()
                    // Appends at the end of the current text whatever the cursor position, with a
                    // vibration as feedback.
                    editor.setPatternText("${editor.text}$i")
                }
                setBackgroundSafe(DrawableUtils.Ripple(0, 0x444F47D7, 0))
            }
            linear.addView(textview, LPL.create(fixedHeight, fixedHeight).get())
        }
    }
}
