/*
 * Clips drawing to a circle fitted to the measured size, then lets the image draw inside it.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import com.garraria.Paints

open class CircleResourceImageLayout(context: Context) : ResourceImageLayout(context) {
	override fun onDraw(canvas: Canvas) {
		Paints.Rect.set(0, 0, measuredWidth, measuredHeight)
		canvas.save()
		canvas.clipPath(Paints.ClipCircle(Paints.Rect))
		super.onDraw(canvas)
		canvas.restore()
	}
}
