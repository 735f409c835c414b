/*
 * Holds a basket message with text, code and type for UIItemBasketMessage.
 */
package com.session.market.data

import com.session.market.ui.store.main.basket.UIItemBasketMessage
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemBasketMessage::class)
class DataItemBasketMessage : IdentifiedItem {
	
	constructor()
	
	var text = ""
	var code:Int? = null
	var type:String? = null

	/**
	 * Identity depends on text only, so the same text with a new code or type updates the existing
	 * row in place.
	 */
	override fun getId(): Int {
		return ArgumentHasher.Get(DataItemBasketMessage::class.java, text)
	}

	override fun getModifyId(): Int {
		return ArgumentHasher.Get(code, type, text)
	}
}
