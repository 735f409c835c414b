/*
 * Holds one sort option in a menu, with its title, icon, API sort key, optional distance and
 * selection flag.
 */
package com.session.market.data

import com.session.market.ui.stores.UIItemMarketPlaceSort
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

/**
 * Позиция меню сортировки места.
 */
class DataItemMarketPlaceSort(
	val title: String,
	val iconRes: String,
	val apiSortBy: String,
	val apiDistanceKm: Float? = null,
	var selected: Boolean = false
) : IdentifiedItem {

	/**
	 * Identity rests on the title alone, so two options with equal titles count as one row.
	 */
	override fun getId(): Int =
		ArgumentHasher.Get("DataItemMarketPlaceSort", title)

	/**
	 * Toggling selection changes this hash, so the list rebinds the option to show it as selected.
	 */
	override fun getModifyId(): Int =
		ArgumentHasher.Get(iconRes, apiSortBy, selected)

	/**
	 * The sum of both hashes, and Int addition wraps on overflow.
	 */
	override fun hashCode(): Int {
		return id + modifyId
	}

	companion object {
		/**
		 * Binds the view here rather than by annotation, and this runs when the class is first
		 * initialized, before any instance exists.
		 */
		init {
			ListVisualizer.Register(DataItemMarketPlaceSort::class.java) { context ->
				UIItemMarketPlaceSort(context)
			}
		}
	}
}
