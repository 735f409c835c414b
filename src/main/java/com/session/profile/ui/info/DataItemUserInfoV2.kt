/*
 * Describes one row of a grouped info list and registers UIItemUserInfoV3 as its renderer; the
 * row's identity rests on cellId alone.
 */
package com.session.profile.ui.info

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemUserInfoV2( private val cellId : Int, val resName : String, val name : String, val value : String, val listener : (() -> Unit)? = null ) : IListRequest.IdentifiedItem
{
	var isFirstItem = false
	var isLastItem = false
	var isSimpleItem = false

	override fun getId() = ArgumentHasher.Get( "DataItemUserInfo", cellId )

	// The position flags are hashed too, so moving a row to a group edge changes this value and
	// the row is redrawn.
	override fun getModifyId(): Int = ArgumentHasher.Get( resName, name, value, isFirstItem, isLastItem, isSimpleItem )

	companion object
	{
		init
		{
			// Binds this data type to the view that renders it in lists
			ListVisualizer.Register( DataItemUserInfoV2::class.java ) { UIItemUserInfoV3(it) }
		}
	}
}
