/*
 * Holds a list of date labels and the selected index for UIItemMarketPayDateSelector.
 */
package com.session.market.data

import com.session.market.ui.tunnel.bonus.UIItemMarketPayDateSelector
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer
import java.util.ArrayList

@ListVisualizer.RegisteredView(view = UIItemMarketPayDateSelector::class)
class DataItemMarketPayDateSelector(
	var current: Int,
	val list: ArrayList<String>
) : IdentifiedItem {
	/**
	 * Every instance gets the same id, so a new selector replaces the old one's row rather than
	 * adding a second row.
	 */
	override fun getId() = ArgumentHasher.Get("DataItemMarketPayDateSelector")

	/**
	 * Changing the selected index or the list contents rebinds the row.
	 */
	override fun getModifyId() = ArgumentHasher.Get(current, list)
}
