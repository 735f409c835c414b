package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes

class UITextTab(context: Context) : View(context) {
	private val getterText: BitmapPaintGetter = BitmapPaintGetter(this)
	private var currentText: String? = null
	private var slText: StaticLayout? = null
	private var alphaText = 255

	fun highlight(select: Boolean, factor: Int){
		// Each step away from the selected tab takes 60 off the alpha: distance 1 gives 195, 2
		// gives 135, and beyond 4 it stays at zero.
		alphaText = if (select) 255 else (255 - (60 * factor)).coerceAtLeast(0)

		invalidate()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		getterText.bitmap?.let {
			val tw = (it.width / getterText.lastSlscale).toInt()
			val th = (it.height / getterText.lastSlscale).toInt()
			val ys = (measuredHeight - th) / 2
			val xs = (measuredWidth - tw) / 2

			Paints.Rect.set(xs, ys, xs + tw, ys + th)
			ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false, true, alphaText, false)

			// only the selected tab is drawn at full alpha and gets the underline
			if (alphaText == 255) {
				// The underline is inset by a ninth of the width on each side: width 90 spans 10
				// to 80.
				val k = measuredWidth / 9f

				Paints.Rect.set(k.toInt(), bottom - RealSizes.intSize2, (measuredWidth - k).toInt(), bottom)
				canvas.drawRect(Paints.Rect, Paints.FillPaint.apply { color = Color.WHITE })
			}
		}
	}

	fun setData(text: String?) {
		// The layout is rebuilt only on a text change.
		if (currentText != text) {
			slText = Paints.GetSL(text ?: "", "OpenSans-Regular.ttf", 12, Color.WHITE).also { getterText.setStaticLayout(it) }
			currentText = text
		}

		invalidate()
	}
}
