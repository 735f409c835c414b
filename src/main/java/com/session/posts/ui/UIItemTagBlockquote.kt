/*
 * Shows quoted text in a white TextView with clickable links and draws a solid vertical bar in the
 * left padding. The bar uses the item's color, or the link colour when no color is set; setData
 * stores the item and replaces the text.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView

import com.session.core.extensions.addLinks
import com.session.posts.data.DataItemTagBlockquote
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.ListVisualizer

class UIItemTagBlockquote(context: Context): TextView(context),
	ListVisualizer.DataBinder<DataItemTagBlockquote>,
	ListVisualizer.ItemView<DataItemTagBlockquote>{

	var d: DataItemTagBlockquote? = null

	init {
		setPadding(RealSizes.d32, RealSizes.d20, RealSizes.d16, RealSizes.d10)
		Paints.SetText(this, "OpenSans-SemiBold.ttf", 17, Color.BLACK)
		setLinkTextColor(0xFF9266E4.toInt())
		setBackgroundColor(Color.WHITE)
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// The bar spans x from d16 to d20 inside the d32 left padding, from d10 down to the full
		// measured height; Paints.Rect and FillPaint are shared objects, so they are overwritten
		// on every draw.
		Paints.Rect.apply{
			left = RealSizes.d16
			top = RealSizes.d10
			right = RealSizes.d20
			bottom = measuredHeight
		}.also{ rect ->
			Paints.FillPaint.apply {
				color = d?.color ?: 0xFF9266E4.toInt()
			}.also{ paint ->
				canvas.drawRect(rect, paint)
			}
		}

	}

	override fun changeData(data: DataItemTagBlockquote) {
		setData(0, data)
	}

	override fun setData(position: Int, data: DataItemTagBlockquote) {
		d = data
		// A null text becomes empty, and addLinks runs after the text is set so that links are
		// found in the new content.
		text = data.text ?: ""
		addLinks()
	}

	override fun actualizeData(data: DataItemTagBlockquote) {
	}

	companion object {
	}
}
