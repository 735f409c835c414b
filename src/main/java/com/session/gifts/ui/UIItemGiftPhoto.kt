/*
 * Shows a gift photo whose height is three quarters of its width, loaded from a 4x3 tile URL or
 * replaced by a placeholder made from the name. While the view is attached, it is bound to
 * UISessionRequestRecycle, and any event sent to handle redraws it. onDraw shifts the image by
 * half of the clipped top part, then draws a white rounded strip with a shadow along the bottom.
 * findBitmap exposes the getter's cached bitmap to callers.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.measureSize
import com.session.core.extensions.measureSpec
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.setWH
import com.session.core.ui.UISessionRequestRecycle
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.BitmapProvider
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemGiftPhoto(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context), EventsUtils.EventHandler, BitmapProvider {
	override fun findBitmap(): Bitmap? {
		return getter.cacheBitmap
	}

	private val getter = BitmapPaintGetter(this)
	private val paint = Paint().apply {
		color = Color.WHITE; isAntiAlias = true
		setShadowLayerSafe(RealSizes.floatSize6, 0f, 0f, Color.argb(0x28, 0x00, 0x00, 0x00))
	}


	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Binding here is paired with Unbind in onDetachedFromWindow, so only attached views take
		// part.
		UISessionRequestRecycle.Bind(this)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		UISessionRequestRecycle.Unbind(this)
	}


	override fun onDraw(canvas: Canvas) {
		val bitmap = getter.bitmap
		if (bitmap != null) {
			// shift the image by half of the hidden top part
			val dstY = (Paints.Rect.apply { getLocalVisibleRect(this) }.top) / 2
			Paints.Rect.setWH(0, dstY, measuredWidth, measuredHeight)
			ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, true)
		}

		val overlayHeight = RealSizes.floatSize16

		Paints.RectF.also {
			// The rect reaches overlayHeight below the bottom edge, so only its upper rounded
			// corners are visible.
			it.setWH(0, measuredHeight - overlayHeight, measuredWidth, overlayHeight + overlayHeight)
			canvas.drawRoundRect(it, overlayHeight, overlayHeight, paint)
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val w = widthMeasureSpec.measureSize
		// A width of 1080 gives a height of 810.
		val h = w * 3 / 4
		super.onMeasure(widthMeasureSpec, h.measureSpec)
	}


	override fun handle(typesList: Int?, obj: Any?) {
			// Every event triggers a redraw, whatever its type or payload.
			invalidate()
	}

	override fun setData(data: DataResultDynamic.DataItemDynamic) {
		var urlLoader : String? = null
		data.string("gift", "image")?.also { origin ->
			createImageUrl(origin, ImageQualitySettings.ONE_TILE_4x3_PRESET).also {
				getter.setUrl(it)
				urlLoader = it
			}
		}

		// Without an image URL, the name, or an empty string, is passed to setPlaceholder.
		if (urlLoader == null) getter.setPlaceholder(data.string("gift", "name") ?: "")

	}

}
