/*
 * Renders one row of a grouped info card, with an icon on the left, a label beside it and a value
 * on the right, over a white rounded background. setData copies the item's first, last and simple
 * flags into fields. onDraw reads those fields to decide which corners show and whether a
 * separator is drawn, so consecutive rows look like one continuous card. Every row is forced to
 * blockHeight, and a tap calls the item's listener if it has one.
 */
package com.session.profile.ui.info

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.ui.ResourceImageView
import com.session.core.utils.PaintsSessia
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint( "ResourceType" )
class UIItemUserInfoV3( context : Context ) : BaseViewItem<DataItemUserInfoV2>(context)
{
	companion object
	{
		private val padHorizontal = AppConst.GridPadding1
		private val blockHeight = RealSizes.d60
	}

	private var isFirstItem = false
	private var isLastItem = false
	private var isSimpleItem = false
	private var padVerticalTop = RealSizes.d3
	private var padVerticalBottom = RealSizes.d3
	private val image = ResourceImageView( context ).also {
		it.id = 0x1E2
	}

	init
	{
		setWillNotDraw( false )
		PaintsSessia.SetBlack( textViewDemo, 14 )
		PaintsSessia.SetBlack( textViewValueDemo, 15 )
		// The value text is capped at the screen width divided by 2.2; for example, 1080 px gives
		// 490 px, which leaves room for the icon and label.
		textViewValueDemo.maxWidth = (ScreenUtils.getW() / 2.2f).toInt()
		// This cast assumes the base view already gave the value view RelativeLayout params; the
		// margin keeps the value inside the card edge plus d16.
		textViewValueDemo.layoutParams = (this.textViewValueDemo.layoutParams as RelativeLayout.LayoutParams).also {
			it.rightMargin = padHorizontal + RealSizes.d16
		}
		click( this ) { data.listener?.invoke() }

		// The icon is centred vertically and indented by the same padHorizontal plus d16 used for
		// the value's right margin.
		addView( image, LPR.create( RealSizes.d20, RealSizes.d20 ).centerV().margins( padHorizontal + RealSizes.d16, 0, 0, 0 ).get() )
	}

	override fun onDraw( canvas : Canvas )
	{
		// Rounded card background; inner items extend past the edges so only the group's outer corners are rounded
		val rect = Paints.RectF
		// The rect spans from padHorizontal to measuredWidth minus padHorizontal. A non-first row
		// starts roundGridConst above the view and a non-last row ends roundGridConst below it, so
		// their corners fall outside the visible area.
		rect.set( padHorizontal.toFloat(), if( isFirstItem ) 0f else -AppConstKt.roundGridConst.toFloat(), (measuredWidth - padHorizontal - padHorizontal + padHorizontal).toFloat(), measuredHeight + if( isLastItem ) 0f else AppConstKt.roundGridConst.toFloat() )
		val paint = Paints.FillPaint
		paint.setColor( -0x1 )
		canvas.drawRoundRect( rect, AppConstKt.roundGridConst.toFloat(), AppConstKt.roundGridConst.toFloat(), paint )
		AppConstKt.drawGridRound( canvas, rect )

		super.onDraw( canvas )

		// Separator line under every item except the last one
		if( isLastItem.not() && isSimpleItem.not() )
		{
			// The separator is d1 high, sits on the bottom edge and is inset d16 past the card
			// padding on both sides; simple rows skip it as well as the last row.
			val lineRect = Paints.Rect
			lineRect.set( padHorizontal + RealSizes.d16, measuredHeight - RealSizes.d1, measuredWidth - padHorizontal - RealSizes.d16, measuredHeight )
			paint.setColor( 0xFFF2F2F2.toInt() )
			canvas.drawRect( lineRect, paint )
		}
	}

	override fun onMeasure( widthMeasureSpec : Int, heightMeasureSpec : Int )
	{
		super.onMeasure( widthMeasureSpec, blockHeight.getMeasureSpec() )
	}

	override fun setData( data : DataItemUserInfoV2 )
	{
		isFirstItem = data.isFirstItem
		isLastItem = data.isLastItem
		isSimpleItem = data.isSimpleItem
		padVerticalTop = if( isFirstItem ) RealSizes.d3 else 0
		padVerticalBottom = if( isLastItem ) RealSizes.d3 else 0
		// Simple rows clear the icon and label, leaving only the value text.
		if( isSimpleItem )
		{
			image.Clear()
			textViewDemo.text = ""
		}
		else
		{
			image.setResource( data.resName, false )
			textViewDemo.text = data.name
		}
		textViewValueDemo.text = data.value
	}
}
