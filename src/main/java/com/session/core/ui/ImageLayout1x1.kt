/*
 * Makes the image square by measuring it with the width spec for both sides.
 */
package com.session.core.ui

import android.content.Context
import com.garraria.ui.ImageLayout

class ImageLayout1x1(context: Context) : ImageLayout(context) {
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec)
	}
}
