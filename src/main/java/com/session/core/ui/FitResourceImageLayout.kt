/*
 * Like FitImageLayout, but for resource images: animate is always passed as false.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Bitmap

open class FitResourceImageLayout(context: Context) : ResourceImageLayout(context) {
	override fun Set(b: Bitmap, animate: Boolean) {
		super.Set(b, false)
	}
}
