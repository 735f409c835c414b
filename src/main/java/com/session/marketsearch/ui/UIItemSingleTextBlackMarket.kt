/*
 * Draws a fixed-height row with a logo on the left and the item's name painted directly in onDraw,
 * followed by an arrow icon. setData loads the logo and clears the cached text layout, and the
 * next onDraw rebuilds that layout from the current data and the view's measured width.
 */
package com.session.marketsearch.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import com.session.core.AppConst
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.session.core.interfaces.IMarketHelper
import com.session.marketsearch.MarketSearchDrawableIds
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmaps
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class UIItemSingleTextBlackMarket(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

	private val image = ImageLayout(context)

	init {
		addView(image, LPR.create(RealSizes.d40, RealSizes.d30).margins(RealSizes.d16, 0, 0, 0).centerV().get())
		setBackgroundColor(0xffffffff.toInt())
		// Without this the container skips onDraw, and neither the name nor the arrow would be
		// painted.
		setWillNotDraw(false)
	}

	private var slName: StaticLayoutWrapper? = null

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		val value = data.getString("", "value")

		run {
			// the layout is cached until new data is set
			val slName = this.slName ?:
				ImageDrawer2.trimChars(value, 2, Paints.GetPaint("OpenSans-SemiBold.ttf", 14, 0xff000000.toInt()), measuredWidth - RealSizes.d104)
				.wrap()
			this.slName = slName

			canvas.save()
			// The text starts at f64 and is centered vertically using the layout's own height.
			canvas.translate(RealSizes.f64, (measuredHeight - slName.height) / 2f)
			slName.draw(canvas)
			canvas.restore()
			canvas.run {
				val size = RealSizes.d18
				// The arrow follows the text's real width, so it moves with short or long names.
				val left = RealSizes.d72 + slName.run { width }
				val top = (measuredHeight - size) / 2f
				Paints.Rect.set(left, top.toInt(), left + size, top.toInt() + size)
				ImageDrawer2.DrawImage(this,
					ResourceBitmaps.get(MarketSearchDrawableIds.ic_spinner_accent_arrow),
					Paints.Rect, false)
			}
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// The height is always d54, whatever the parent asks for.
		super.onMeasure(widthMeasureSpec, RealSizes.d54.getMeasureSpec())
	}

	override fun setData(data: DataResultDynamic.DataItemDynamic) {
		val logo = data.getString(null, "logo")
		if (logo != null) {
			ImageLoader.Load(this.image, logo)
		} else Helpers.get(IMarketHelper::class.java)?.run {
			loadShowcase(image, data.getString("", "value"))
		}

		CharsStyler.create().apply {
			append(data.getString("", "value"), AppConst.ColorButton)
		}

		// Clearing the cache makes the next onDraw build the layout again from the new value.
		slName = null
	}
}
