/*
 * Describes a two-column text row with per-side sizes and one colour, drawn by UIItemDoubleText.
 */
package com.session.market.data

import android.graphics.Color
import com.session.market.ui.store.main.orders.UIItemDoubleText
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemDoubleText::class)
class DataDoubleText(private val dataId: Int, val textLeft: CharSequence, val sizeL: Int, val textRight: CharSequence? = null, val sizeR: Int? = null, val color: Int = Color.BLACK): IdentifiedItem {

	override fun getId():Int{
		return ArgumentHasher.Get(DataDoubleText::class.java, dataId, textLeft, sizeL, textRight, sizeR, color)
	}

	/**
	 * Every field is already in getId, so any change yields a new id and the list replaces the row
	 * rather than updating it.
	 */
	override fun getModifyId():Int{
		return 0
	}
}
