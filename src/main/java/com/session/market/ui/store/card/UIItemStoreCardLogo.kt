/*
 * Draws a store's logo image at a 4:3 height under a white, softly shadowed rounded sheet edge
 * that overlaps the bottom of the card. The image shifts as the card scrolls partly out of view.
 * The view binds to UISessionRequestRecycle while attached and redraws on any event it receives.
 * setData picks the logo URL, or a placeholder built from the store name, and hands it to the
 * animated getter.
 */
package com.session.market.ui.store.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.setWH
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.utils.BitmapHelper
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.updater.BaseSimpleViewItem

@SuppressLint("ResourceType")
class UIItemStoreCardLogo(context: Context)
	:BaseSimpleViewItem<DataItemStoreCardLogo>(context), EventsUtils.EventHandler
{
	// setAnimation lets onDraw fade the image in through getAnimationAlpha.
	private val getter = BitmapPaintGetter(this).setAnimation();
	private val paint: Paint = Paint()
		.also {
			it.setColor(Color.WHITE)
			it.isAntiAlias = true
			// The shadow has radius f6 and alpha 40, with no offset.
			it.setShadowLayerSafe(RealSizes.f6, 0F, 0F, Color.argb(40, 0, 0, 0))
		}

	init
	{
		setBackgroundColor(Color.WHITE);
	}

	override fun onAttachedToWindow()
	{
		super.onAttachedToWindow()
		UISessionRequestRecycle.Bind(this)
	}

	override fun onDetachedFromWindow()
	{
		super.onDetachedFromWindow()
		UISessionRequestRecycle.Unbind(this)
	}

	override fun onDraw(canvas: Canvas)
	{
		getter.getBitmap()?.also {
			val rect = Paints.Rect
			// When part of the view is scrolled off the top, rect.top holds the hidden height, so
			// 100 hidden makes the image rect start at 50.
			getLocalVisibleRect(rect);
			// Shift the image by half of the hidden top part
			rect.setWH(0, rect.top / 2, measuredWidth, measuredHeight)
			ImageDrawer2.DrawImage(canvas, it, rect, true, getter.getAnimationAlpha())
		}

		val rounding = RealSizes.f16;
		// The rectangle starts f16 above the bottom edge and is 2×f16 tall, so its lower half
		// falls outside the view and only its rounded top corners show.
		Paints.RectF.setWH(0, measuredHeight - rounding, measuredWidth, rounding + rounding)
		canvas.drawRoundRect(Paints.RectF, rounding, rounding, paint)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
	{
		// For example, a width of 400 gives a height of 300, matching the 4:3 image preset used in
		// setData.
		super.onMeasure(widthMeasureSpec, (widthMeasureSpec.getMeasureSize() * 3 / 4).getMeasureSpec())
	}

	override fun handle(event: Int, data: Any?)
	{
		// Every event, whatever its type or data, only triggers a redraw.
		invalidate()
	}

	override fun setData(data: DataItemStoreCardLogo)
	{
		val data = data.data
		val name = data.getString("", "name")

		val url = data
			.getString(null, "logo_image")
			?.createImageUrl(ImageQualitySettings.ONE_TILE_4x3_PRESET)
			?: BitmapHelper.getPlaceholder(name)
		getter.setUrl(url);

		invalidate()
	}
}
