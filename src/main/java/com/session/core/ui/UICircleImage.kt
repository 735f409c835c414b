package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import com.garraria.Paints
import com.garraria.image.LoaderImageView

/**
 * Round avatar: an image target whose picture is clipped to the circle inside its bounds. What a
 * subclass draws after super.onDraw is not clipped.
 */
open class UICircleImage(context: Context) : LoaderImageView(context) {
	override fun onDraw(canvas: Canvas) {
		Paints.Rect.set(0, 0, measuredWidth, measuredHeight)
		canvas.save()
		canvas.clipPath(Paints.ClipCircle(Paints.Rect))
		super.onDraw(canvas)
		canvas.restore()
	}
}
