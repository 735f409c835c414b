/*
 * Describes a header or footer text row of a given size, drawn by UIItemHeaderFooter.
 */
package com.session.market.data

import com.session.market.ui.store.main.orders.UIItemHeaderFooter
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemHeaderFooter::class)
class DataItemHeaderFooter(private val dataId: Int, val text:String, val size:Int, val isHeader:Boolean = true): IdentifiedItem {
	
	override fun getId() = ArgumentHasher.Get(DataItemHeaderFooter::class.java, dataId, text, size, isHeader)
	
	/**
	 * All fields are in getId, so any change produces a new row and nothing needs an in-place
	 * update.
	 */
	override fun getModifyId() = 0

}
