/*
 * Renders a DataItemUserInfo as a label and value pair on a plain background, styling both text
 * views once and afterwards only replacing their text.
 */
package com.session.profile.ui.info

import android.content.Context
import com.session.core.utils.PaintsSessia
import com.garraria.updater.BaseViewItem

class UIItemUserInfo( context : Context ) : BaseViewItem<DataItemUserInfo>(context)
{
	init
	{
		setBackgroundColor( -0x1 )
		PaintsSessia.SetBlack( textViewDemo, 15 )
		PaintsSessia.SetGray( textViewValueDemo, 15 )
	}

	override fun setData( data : DataItemUserInfo )
	{
		textViewDemo.text = data.name
		textViewValueDemo.text = data.value
	}
}
