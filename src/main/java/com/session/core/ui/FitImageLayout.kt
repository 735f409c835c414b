/*
 * An image layout that always shows new bitmaps without animation, whatever the caller asks.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Bitmap
import com.garraria.ui.ImageLayout

open class FitImageLayout(context: Context) : ImageLayout(context) {
	override fun Set(b: Bitmap, animate: Boolean) {
		super.Set(b, false)
	}
}
