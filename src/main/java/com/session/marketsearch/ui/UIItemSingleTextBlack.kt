/*
 * Shows a single line of text from the item's "value" with an optional "(count)" suffix in a
 * lighter color, on a white background with equal 16-unit margins.
 */
package com.session.marketsearch.ui

import android.content.Context
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemSingleTextBlack(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

	private val text = TextView(context).apply {
		PaintsSessia.SetBlack(this, 14)
	}

	init {
		addView(text, LPR.create().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
		setBackgroundColor(0xffffffff.toInt())
	}

	override fun setData(data: DataResultDynamic.DataItemDynamic) {
		text.text = CharsStyler.create().apply {
			append(data.getString("", "value"))
			val count = data.getString(null, "count")
			// Without a count the suffix is an empty string, so only the value shows.
			append(count?.let { " ($it)" } ?: "", 0xffcccccc.toInt())
		}.get()
	}
}
