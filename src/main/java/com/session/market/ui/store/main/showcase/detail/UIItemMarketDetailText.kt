/*
 * Shows a text line with an optional right-aligned second text. The right-hand TextView is created
 * lazily the first time data carries textRight, stored in the field and reused on later binds.
 * When a later bind has no textRight, the view is made invisible instead of removed, so it stays
 * available.
 */
package com.session.market.ui.store.main.showcase.detail

import android.content.Context
import android.view.View
import android.widget.TextView
import com.session.core.extensions.invisible
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemMarketDetailText(context: Context) : BaseViewItem<DataItemMarketDetailText>(context) {
	private val text: TextView
	private var textRight: TextView? = null

	init {
		text = TextView(context).also {
			PaintsSessia.SetBlack(it, 14)
			it.setPadding(RealSizes.d16, RealSizes.d10, RealSizes.d16, 0)
		}
		addView(text, LPR.createMW().get())
	}

	override fun setData(data: DataItemMarketDetailText) {
		text.text = data.text
		if (data.textRight != null) {
			// The also block both stores the new view in the field and adds it aligned right, so
			// it is created only once.
			val textRight = textRight ?: TextView(context).also {
				PaintsSessia.SetBlack(it, 14)
				it.setPadding(RealSizes.d16, RealSizes.d10, RealSizes.d16, 0)
				this.textRight = it
				addView(it, LPR.createWrap().right().get())
			}
			textRight.text = data.textRight
			textRight.visibility = View.VISIBLE
		}
		if (data.textRight == null) {
			textRight?.invisible()
		}
	}
}
