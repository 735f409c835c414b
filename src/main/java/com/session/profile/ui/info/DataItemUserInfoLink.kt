package com.session.profile.ui.info

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemUserInfoLink( val name : String, val url : String ) : IListRequest.IdentifiedItem
{
	// The url alone identifies the item, so two links with the same url share an id.
	override fun getId() = ArgumentHasher.Get( "DataItemUserInfoLink", url )

	// Only the name feeds modifyId, so a new url gives a new id rather than a modification.
	override fun getModifyId() = ArgumentHasher.Get( name )

	companion object
	{
		init
		{
			// Binds this data type to the view that renders it in lists
			ListVisualizer.Register( DataItemUserInfoLink::class.java ) { UIItemUserInfoLink(it) }
		}
	}
}
