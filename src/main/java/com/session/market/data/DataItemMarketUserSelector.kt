/*
 * Holds the account chosen for a bonus operation and whether it may be changed, drawn by
 * UIItemMarketUserSelector.
 */
package com.session.market.data

import com.session.market.ui.tunnel.bonus.UIItemMarketUserSelector
import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemMarketUserSelector::class)
class DataItemMarketUserSelector: IdentifiedItem {
	
	/**
	 * The custom setter only assigns the field.
	 */
	var account: DataResultDynamic? = null
		set(value) {
			field = value
		}
	var editable: Boolean = true

	/**
	 * Every instance shares one class-based id, so one selector row is expected per list.
	 */
	override fun getId() = ArgumentHasher.Get(DataItemMarketUserSelector::class.java)
	
	/**
	 * Only the account takes part, so toggling editable alone does not change this value.
	 */
	override fun getModifyId() = ArgumentHasher.Get(account)
	
	override fun toString(): String {
		// A null account means the current user and prints as "Me".
		return account?.toString() ?: "Me"
	}
	
}
