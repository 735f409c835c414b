/*
 * Shows a pill with a subscribers icon and the community's subscriber count in compact form. The
 * count comes from the cached community-profile response when the view is attached, and again
 * whenever the event handler sees a success event for that request with the same arguments. It can
 * also come from a settings-post response item whose community id matches communityId. bind and
 * unbind tie event delivery to window attachment.
 */
package com.session.posts.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.api
import com.session.core.ui.UIShell
import com.session.core.utils.FormatHelper
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.hasSuccessEvent
import com.garraria.updater.int_
import com.garraria.updater.list

import kotlin.math.abs
import kotlin.math.max

@SuppressLint("ViewConstructor")
class UIIconSubscribersByCommunity(
		context: Context,
		private val communityId: Int
) : View(context), EventsUtils.EventHandler {

	companion object {
		private val iconSize = RealSizes.d14
	}

	private val request = api.communitiesApi.communityProfile
	private val args = Args(communityId)

	private val requestPost = api.communitiesApi.communitySettingsPost

	private var subscribersCount: Int? = null
	private var slSubscribers: StaticLayoutWrapper? = null

	private val getterIcon = BitmapPaintGetter(this)
			.setResource("ic_subscribers_svg", iconSize, Color.WHITE)

	private fun refresh() {
		// With no cached response the count becomes null, so no text is drawn and the view keeps
		// its minimum width.
		setSubscribersCount((this.request.getCacheData(*args) as DataResultDynamic?)?.int_("subscribers_count"))
	}

	private fun setSubscribersCount(subscribersCount: Int?) {
		// The layout is rebuilt and the view remeasured only when the count actually changes.
		if (subscribersCount != this.subscribersCount) {
			this.subscribersCount = subscribersCount
			this.slSubscribers = subscribersCount?.let {
				Paints.GetSL(formatCounter(subscribersCount), "OpenSans-SemiBold.ttf", 12, Color.WHITE).wrap()
			}
			requestLayout()
			invalidate()
		}
	}

	/**
	 * Examples: 999 stays "999"; 1500 passes 1.5 to FormatHelper.getPrice with 1 as its second
	 * argument and appends K; 2,300,000 passes 2.3 and appends M. Using abs lets negative numbers
	 * fall into the same ranges.
	 */
	private fun formatCounter(number: Int): String {
		val absNumber = abs(number)
		return when {
			absNumber < 1000 -> {
				number.toString()
			}
			absNumber < 1000000 -> {
				"${FormatHelper.getPrice(number / 1000.0, 1)}K"
			}
			else -> {
				"${FormatHelper.getPrice(number / 1000000.0, 1)}M"
			}
		}
	}


	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		bind(this)
		refresh()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		unbind(this)
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		val h = RealSizes.d26
		val r = RealSizes.f5

		// The pill is d26 tall and centred vertically within the fixed panel height.
		val y = (measuredHeight - h) / 2
		val rectF = Paints.RectF
		rectF.setWH(0, y, measuredWidth, h)
		val paint = Paints.FillPaint
		paint.color = colorWithAlpha(0xFFFFFFFF.toInt(), 60)
		canvas.drawRoundRect(rectF, r, r, paint)

		val bitmap = getterIcon.bitmap
		if (bitmap != null) {
			val y = (measuredHeight - iconSize) / 2
			val rect = Paints.Rect
			rect.setWH(RealSizes.d8, y, iconSize, iconSize)
			ImageDrawer2.DrawImage(canvas, bitmap, rect, false)
		}

		// The text starts after the d8 left padding, the icon and a d5 gap, and is centred within
		// the full view height.
		slSubscribers?.draw(canvas, RealSizes.d8 + iconSize + RealSizes.d5, 0, measuredHeight)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// Width is d8 of padding on each side plus the icon, the gap and the text, but never less
		// than d50; height is always the shell panel height.
		super.onMeasure(
				getMeasureSpec(max(slSubscribers?.let { RealSizes.d16 + iconSize + RealSizes.d5 + it.width } ?: 0, RealSizes.d50)),
				getMeasureSpec(UIShell.panelHeight)
		)
	}

	override fun handle(message: Int, arg: Any?) {
		if (request.hasSuccessEvent(message, arg, *args)) {
			refresh()
		} else if (requestPost.hasOKEvent(message)) {
			// Any missing piece (no data, no matching community, or no count) returns early and
			// leaves the current count unchanged.
			val data = requestPost.getDataFromResponceParam(arg) ?: return
			val count = data.list("items")
					?.firstOrNull { item ->
						val community = item.int_("community", "id") ?: return@firstOrNull false
						communityId == community
					}
					?.int_("community", "subscribers_count") ?: return
			setSubscribersCount(count)
		}
	}
}
