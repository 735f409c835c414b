package com.session.profile.ui.info

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * Items with the same cellId count as the same item; a change to name or value only alters
 * modifyId.
 */
class DataItemUserInfo( private val cellId : Int, val name : String, val value : String ) : IListRequest.IdentifiedItem
{
	override fun getId() = ArgumentHasher.Get( "DataItemUserInfo", cellId )
	override fun getModifyId() = ArgumentHasher.Get( name, value )

	companion object
	{
		init
		{
			// Binds this data type to the view that renders it in lists
			ListVisualizer.Register( DataItemUserInfo::class.java ) { UIItemUserInfo(it) }
		}
	}
}
