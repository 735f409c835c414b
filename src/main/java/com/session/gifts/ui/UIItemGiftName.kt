/*
 * Draws one row holding a rounded, coloured price badge on the left and the gift name, trimmed to
 * two lines, beside it. setData must run before measuring and drawing, because it creates both
 * lateinit layouts and sets the badge colour. The height is the larger of the padded badge and the
 * name layout, and drawing centres the badge vertically within that height.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Canvas

import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.measureSpec
import com.session.core.extensions.noZero
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.recycle.getFutureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double_
import com.garraria.updater.string

class UIItemGiftName (context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {
	private lateinit var slName : StaticLayoutWrapper
	private lateinit var slCost : StaticLayoutWrapper
	/**
	 * True only for a non-zero price with no positive discount. Otherwise the badge is drawn in
	 * red.
	 */
	private var isPriceColor = true

	companion object {
		private val topPaddingCost = RealSizes.intSize5
		private val leftPaddingCost = RealSizes.intSize10
		private val sidePadding = RealSizes.intSize16
		private val roundCost = RealSizes.floatSize5
		private val paddingBetween = sidePadding
	}

	override fun onDraw(canvas: Canvas) {
		canvas.drawColor(-1)
		// The badge height is the cost text height plus topPaddingCost both above and below it.
		val costBottom = topPaddingCost * 2 + slCost.height
		val Rect = Paints.RectF.apply {
			setWH(
				sidePadding,  (measuredHeight - costBottom) / 2,
				leftPaddingCost * 2 + slCost.width, costBottom)
		}

		Paints.FillPaint.apply {
			color = if (isPriceColor) 0xFF6345F5.toInt() else 0xFFD55745.toInt()
			canvas.drawRoundRect(Rect, roundCost, roundCost, this)
		}

		slCost.draw(canvas, sidePadding + leftPaddingCost, 0, measuredHeight)
		// The name starts after the side padding, the badge with its inner padding on both sides,
		// and the gap.
		slName.draw(canvas, sidePadding + leftPaddingCost * 2 + slCost.width + paddingBetween, 0, measuredHeight)
	}

	override fun onMeasure(
			widthMeasureSpec: Int,
			heightMeasureSpec: Int) {
		val height = slCost.height + topPaddingCost + topPaddingCost
		val h = Math.max(height, slName.height)
		// The width spec is passed through unchanged, while the height is forced to h.
		super.onMeasure(widthMeasureSpec, h.measureSpec)
	}

	override fun setData(data: DataResultDynamic.DataItemDynamic) {
		val _chars = chars()
		val price = data.double_("gift", "price") ?: 0.0
		val discount = data.double_("gift", "discount") ?: 0.0
		isPriceColor = price != 0.0 && !(discount > 0.0)

		// With a price of 0 and a discount of 15, the badge shows the discount with a "%" suffix
		// instead of the store currency.
		_chars.appendPriceText(price.noZero() ?: discount,
				if (price == 0.0 && discount > 0.0) "%"
				else data.string("gift", "store", "currency"), 16, -1)
		slCost = Paints.GetSL(_chars, "OpenSans-SemiBold.ttf", 16, -1).wrap()

		val name = (data.string("gift", "name") ?: "")
		val paint = Paints.GetPaint("OpenSans-SemiBold.ttf", 20, -0x1000000)
		// This depends on slCost being built just above. The name gets the row width minus both
		// side paddings, the whole badge and the gap.
		val _maxWidth = getFutureWidth() - sidePadding * 2 - leftPaddingCost * 2 - slCost.width - paddingBetween
		// The name is trimmed to at most 2 lines within that width.
		slName = ImageDrawer2.trimChars(name, 2, paint, _maxWidth).wrap()
	}




}
