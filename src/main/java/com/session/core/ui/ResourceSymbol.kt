/*
 * Builds a one-character spanned icon whose drawable is fontSize.getRealSizeInt() high and that
 * size times aspect wide, e.g. 20 and 1.5 give 30x20. A text appearance span with text size h
 * covers the same character.
 */
package com.session.core.ui

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import com.garraria.getRealSizeInt
import com.garraria.strings.DrawableSpan

class ResourceSymbol(view: View?, name: String, val fontSize: Int, val aspect: Float,
                     svgColor: Int? = null): BaseResourceIcon(view, name, (fontSize.getRealSizeInt() * aspect).toInt(),
  fontSize.getRealSizeInt(), svgColor) {



  init {
    val span = DrawableSpan(drawable)
    val spanText = TextAppearanceSpan(Typeface.DEFAULT.toString(), Typeface.NORMAL, h, null, null)
    setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    setSpan(spanText, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
}
