/*
 * A one-character spannable string whose image is a bitmap fetched by name through ResourceHelper
 * and painted by a sized drawable. The constructor checks the memory cache, loads directly only
 * when no view was given, and otherwise retries in a Main-dispatcher coroutine. When a late bitmap
 * arrives, updateView reassigns text so the span is redrawn.
 */
package com.session.core.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.session.core.utils.ResourceHelper
import com.session.core.utils.ViewHelper
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseResourceIcon(
	view: View?,
	name: String,
	val w: Int,
	val h: Int,
	val svgColor: Int? = null) : SpannableString("A"), CoroutineScope {
	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Main

	private val parent: WeakReference<View>? = view?.let { WeakReference(it) }
	protected val drawable: Drawable
	var scale = 1f
	var padding = 0
	var verticalOffset = 0
	private var bitmap: Bitmap? = null
	/**
	 * The smaller side sets the bitmap size, so a 24 by 16 icon requests 16.0.
	 */
	private val svgScaling = min(w, h).toDouble()

	init {
		// Draws nothing until a bitmap exists. The target rect is shrunk by twice the padding and
		// shifted by padding plus verticalOffset, then scaled about its centre.
		drawable = DrawableUtils.SizedCallbackDrawable(
			fun(canvas, r) {
				bitmap?.let {
					canvas.save()
					canvas.translate(padding.toFloat(), (verticalOffset + padding).toFloat())
					canvas.scale(scale, scale, r.centerX().toFloat(), r.centerY().toFloat())
					Paints.Rect.set(0, 0, r.width() - padding * 2, r.height() - padding * 2)
					ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
					canvas.restore()
				}
			},
			w, h
		)
		drawable.setBounds(0, 0, w, h)
		ResourceHelper.getBitmapFromMemory(name, svgScaling, svgColor)?.let {
			bitmap = it
		} ?: run {
			if (parent == null)
				bitmap = ResourceHelper.getBitmap(name, svgScaling, svgColor)
		}
		if (bitmap == null) {
			// Keep retrying while the owning view is alive, slowing down after several attempts
			launch {
				var bitmap: Bitmap? = null
				var i = 0
				var timeWait = 30L
				// The loop stops once the view is collected. Trace: attempts 1 to 11 wait 30 ms,
				// later ones wait 2000 ms, and the 21st attempt breaks without waiting.
				while (parent?.get() != null) {
					bitmap = ResourceHelper.getBitmap(name, svgScaling, svgColor)
					if (i++ > 10)
						timeWait = 2000
					if (bitmap != null || i > 20)
						break
					delay(timeWait)
				}
				bitmap?.let {
					this@BaseResourceIcon.bitmap = it
					updateView()
				}
			}
		}
	}

	/**
	 * Reassigning text forces spans to be measured again. EditText also gets its selection start
	 * restored, and with no view every TextView found is refreshed.
	 */
	private fun updateView() {
		if (parent == null)
			for (textView in ViewHelper.SearchChildren(TextView::class.java, null))
				textView.text = textView.text
		else parent.get()?.let { it ->
			when (it) {
				is EditText -> {
					it.selectionStart.let { start -> it.text = it.text; it.setSelection(start) }
				}
				is TextView -> it.text = it.text
				is UIItemSmall -> {
					it.invalidate()
					it.recalc()
				}
				is ViewGroup -> {
					for (textView in ViewHelper.SearchChildren(TextView::class.java, it))
						textView.text = textView.text
				}
				else -> it.invalidate()
			}
		}
	}
}
