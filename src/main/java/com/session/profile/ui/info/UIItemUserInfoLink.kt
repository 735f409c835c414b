/*
 * Draws a fixed-height link row with the trimmed name on the left and an arrow on the right, and
 * tapping it opens the item's url. The name layout is cached in slName; setData clears it and
 * invalidates, and the next onDraw rebuilds it from the current data.
 */
package com.session.profile.ui.info

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.runUrl
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

class UIItemUserInfoLink( context : Context ) : BaseSimpleViewItem<DataItemUserInfoLink>(context)
{
	private var slName : StaticLayoutWrapper? = null
	private val getterArrow = BitmapPaintGetter( this ).setResource( "R.drawable.ic_spinner_arrow_gray" )

	init
	{
		setBackgroundColor( -0x1 )

		click( this ) { data.url.runUrl() }
	}

	override fun onDraw( canvas : Canvas )
	{
		super.onDraw( canvas )
		// The name layout is built lazily and cached until new data arrives
		val layoutWrapper = slName ?: ImageDrawer2.trimChars( data.name, 2, Paints.GetPaint( "OpenSans-Regular.ttf", 0x10, Color.BLACK ), measuredWidth - RealSizes.d60 ).wrap()?.also { slName = it }
		layoutWrapper.drawCenterY( canvas, RealSizes.d16, measuredHeight )

		// Until the arrow bitmap is available, the row draws only its name.
		val bitmap = getterArrow.bitmap ?: return
		val rect = Paints.Rect
		rect.setWH( measuredWidth - RealSizes.d28, (measuredHeight - RealSizes.d20) / 2, RealSizes.d20, RealSizes.d20 )
		ImageDrawer2.DrawImage( canvas, bitmap, rect, false )
	}

	override fun onMeasure( widthMeasureSpec : Int, heightMeasureSpec : Int )
	{
		// Height is forced to d54 whatever the parent asks, while width follows the parent's spec.
		super.onMeasure( widthMeasureSpec, RealSizes.d54.getMeasureSpec() )
	}

	override fun setData( data : DataItemUserInfoLink )
	{
		slName = null
		invalidate()
	}

}
