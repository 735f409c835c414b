/*
 * Holds a single line of basket text, shown by UIItemBasketText.
 */
package com.session.market.data

import com.session.market.ui.store.main.basket.UIItemBasketText
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemBasketText::class)
class DataItemBasketText(var text:CharSequence) : IdentifiedItem {

	override fun getId():Int{
		return ArgumentHasher.Get(DataItemBasketText::class.java, text)
	}

	/**
	 * The text is already in getId, so a different text becomes a new row and a fixed 0 is enough
	 * here.
	 */
	override fun getModifyId():Int{
		return 0
	}

}
