/*
 * Extends DialogMessage with text rows: either one TextView or a left and right pair inside a
 * RelativeLayout. Each row is styled from a DialogBuilderStyle, and the row view is passed with
 * that style to addCustomView. Every public builder returns the same DialogMessage, so calls can
 * be chained. The two single-text overloads share a private factory that creates, styles and
 * attaches the TextView, and only then does the caller's overload set its text.
 */
package com.session.core.dialog

import android.annotation.SuppressLint
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR

/**
 * The right view gets the literal id 1 so the left view can be anchored to it with leftOf; the
 * lint check on literal resource ids is suppressed for that.
 */
@SuppressLint("ResourceType")
fun DialogMessage.addTextLeftAndRight(stringLeft:CharSequence,
                                       stringRight:CharSequence,
                                       maxWidth: Int = RealSizes.d80,
                                       leftGravity: Int = Gravity.LEFT,
                                       rightGravity: Int = Gravity.RIGHT,
                                       style: DialogBuilderStyle =DialogBuilderStyle()): DialogMessage{
    RelativeLayout(context).apply layout@{
        // The right text is built and added first so that its id exists when the left text is
        // positioned against it; the right text wraps its own width.
        val rightView = TextView(this@addTextLeftAndRight.context).apply {
            id = 1
            gravity = rightGravity
            text = stringRight
            Paints.SetText(this, style.font2.typeface, style.font2.size, style.font2.color)
            this@layout.addView(this, LPR
                .create(LPR.WRAP.toInt(),style.layout.height)
                .right()
                .centerV().get())
        }
        TextView(this@addTextLeftAndRight.context).apply {
            // The left text is capped at maxWidth, which is RealSizes.d80 by default.
            this.maxWidth = maxWidth
            Paints.SetText(this, style.font1.typeface, style.font1.size, style.font1.color)
            gravity = leftGravity
            text = stringLeft
            this@layout.addView(this, LPR
                .create(style.layout.height)
                .leftOf(rightView.id)
                .marginLeft(RealSizes.d5)
                .centerV().get())
        }
        addCustomView(this,style)
    }
    return this
}

fun DialogMessage.addTextView(string:CharSequence,
                              gravity: Int = Gravity.START,
                              style: DialogBuilderStyle =DialogBuilderStyle()): DialogMessage{
    addTextView(gravity, style).apply {
        text = string
    }
    return this
}

fun DialogMessage.addTextView(stringSetter:(TextView)->CharSequence,
                              gravity: Int = Gravity.START,
                              style: DialogBuilderStyle =DialogBuilderStyle()): DialogMessage{
    addTextView(gravity, style).apply {
        // The setter receives the TextView already styled and attached, so it can read the view's
        // paint or context before it returns the text.
        text = stringSetter(this)
    }
    return this
}

private fun DialogMessage.addTextView(
    gravity: Int = Gravity.START,
    style: DialogBuilderStyle =DialogBuilderStyle()): TextView
{
    return TextView(context).apply {
        Paints.SetText(this, style.font1.typeface, style.font1.size, style.font1.color)
        this.gravity = gravity
        addCustomView(this,style)
    }
}
