/*
 * A centered TextView used as a dialog title, drawn in black OpenSans-SemiBold at size 18, with
 * top and bottom padding only when the title is non-empty.
 */
package com.session.core.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.widget.TextView

import com.garraria.Paints
import com.garraria.RealSizes

class UITitleForDialog(context: Context) : TextView(context) {
    private var paintSelection: Paint?=null
    private var size:Int=0
    init{
        gravity = Gravity.CENTER
    }
    fun Set(strTitle: CharSequence) {
        setTextSize(18)
        text=strTitle
        if(strTitle.isEmpty())
            setPadding(RealSizes.d30, 0, RealSizes.d30, 0)
        else
            setPadding(  RealSizes.d30, RealSizes.d16, RealSizes.d30, RealSizes.d10)
    }
    /**
     * The font is reapplied only when the size changes, so repeated Set calls skip Paints.SetText;
     * size starts at 0, so the first call always applies it.
     */
    fun setTextSize(textSize: Int) {
        if (size != textSize) {
            Paints.SetText(this, "OpenSans-SemiBold.ttf", textSize, Color.BLACK)
        }
        size = textSize
    }
}
