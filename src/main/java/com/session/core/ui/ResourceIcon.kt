/*
 * An icon span that places the loaded bitmap over the single character, aligned to the text
 * baseline.
 */
package com.session.core.ui

import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View

class ResourceIcon(view: View?, name: String, w: Int, h: Int, svgColor: Int? = null) : BaseResourceIcon(view, name, w, h, svgColor) {

	init {
		// Covers index 0 to 1, the whole one-character string.
		setSpan(ImageSpan(drawable, "A", DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
	}
}
