/*
 * A list row that draws one privilege type as a rounded white card holding its upper-cased name,
 * an optional help icon and a formatted total. setData reads the row flags and total, builds the
 * value layout and clears the cached name layout, so onDraw rebuilds the name trimmed to the space
 * left of the value. onTouchEvent records the touch point so the click handler can tell a tap on
 * the help icon from a tap anywhere else. The open flags and the loaded history lists live in maps
 * on the item's shared state, keyed by the item id, and the enclosing UIRequestRecycle is reloaded
 * after each change.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.StaticLayout
import android.view.MotionEvent

import com.session.core.activity.BaseActivity
import com.session.core.dialog.DialogMessage
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.sendAsync
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.wrap
import com.session.core.interfaces.api
import com.session.core.utils.FormatHelper
import com.session.core.utils.ViewHelper
import com.session.mlm_privilege.PrivilegeItemSubtypes
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.double
import com.garraria.updater.list

import java.util.Locale

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UIItemPrivilegeTypeSum(context: Context) : BaseSimpleViewItem<DataItemPrivilegeTypeSum>(context) {

	companion object {
		private val padHorizontal = RealSizes.d16
		/**
		 * Right margin kept for the value text: twice the horizontal inset, so the value ends one
		 * padding inside the card's right edge.
		 */
		private val rightPlace = padHorizontal + padHorizontal
		private val blockHeight = RealSizes.d60
		/**
		 * Kept in the companion, so every row shares one card paint with a soft shadow.
		 */
		private val paintShadow = Paint().apply {
			color = Color.WHITE
			setShadowLayerSafe(RealSizes.f3, 0f, 0f, Color.argb(40, 0, 0, 0))
		}
	}

	/**
	 * Built in setData and read in onDraw, so setData has to run before the first draw.
	 */
	private lateinit var slValue: StaticLayout
	private var widthSlName = 0
	private var widthSlValue = 0
	private var padVerticalTop = RealSizes.d3
	private var padVerticalBottom = RealSizes.d3
	private var isLastItem = false
	private var isFirstItem = false
	private var isOpen = false
	/**
	 * A null value means onDraw rebuilds the trimmed name layout.
	 */
	private var slName: StaticLayoutWrapper? = null
	private var strDescription: String? = null
	private val getterIcHelp = BitmapPaintGetter(this).setResource("rating_ic_help_svg", RealSizes.d30)
	/**
	 * Help icon hit area, rebuilt on each draw and checked against the last touch point on click.
	 */
	private var rectInfo = Rect()
	private var lastTouchX = 0
	private var lastTouchY = 0

	init {
		// A tap on the help icon shows the description, any other tap toggles the history sublist
		click {
			// A zero or missing total means a tap outside the help icon does nothing.
			val total = data.data.double("total") ?: 0.0
			if (strDescription != null && rectInfo.contains(lastTouchX, lastTouchY)) {
				DialogMessage.show(context, data.data.getString("", "name"), strDescription)
			} else if (total != 0.0) {
				// Without an enclosing UIRequestRecycle the click is ignored.
				val recycle: UIRequestRecycle = ViewHelper.SearchParent(UIRequestRecycle::class.java, this@UIItemPrivilegeTypeSum) ?: return@click
				val sum = this@UIItemPrivilegeTypeSum
				val requestHistory = api.MLMPrivilegesApi.getUsersMlmPrivilegeHistory
				val mapState = sum.data.state.mapState
				val mapHistories = sum.data.state.mapHistories

				val index = recycle.adapter.indexOf(sum.data)
				val id = sum.data.data.getInteger(0, "id")
				// Scrolls only when the row sits within two positions of the last visible one,
				// e.g. index 8 with last visible 10 gives 2.
				val needScroll = abs(recycle.lastVisibleIndex - index) <= 2
				when {
					// An open row just closes; the stored history is kept for the next time it
					// opens.
					mapState.get(id) -> mapState.put(id, false)
					else -> {
						mapState.put(id, true)
						// History is fetched once per id; later opens reuse the stored list.
						if (mapHistories.get(id) == null) {
							(context as BaseActivity).launch(Dispatchers.Main) {
								val response = requestHistory.sendAsync(id).await()
								// At most five items are kept, each tagged as a history subtype
								// and header row.
								if (response.isOk || requestHistory.hasCache(id)) {
									response.data.list("items")?.take(5)?.onEach {
										it.subtype = PrivilegeItemSubtypes.subtypePrivilegeTypeSumHistory
										it.setIsHeader(true)
									}?.let { mapHistories.put(id, it) }
									recycle.reloadAdapterForceAnimated()
									if (needScroll) sum.scrollToSublist(recycle)
								}
							}
						} else if (needScroll) {
							sum.scrollToSublist(recycle)
						}
					}
				}

				// Runs right away, before any request finishes, so the open flag shows at once;
				// the request block reloads again when data arrives.
				recycle.reloadAdapterForceAnimated()
			}
		}
	}

	private fun scrollToSublist(recycle: UIRequestRecycle) {
		// The scroll is posted, so it runs on a later pass of the UI thread, after the reload call
		// has returned. The offset lifts the content by d250.
		post {
			try {
				recycle.scrollToPositionWithOffset(recycle.firstVisibleIndex, recycle.topOffsetForFirstVisible - RealSizes.d250, true)
			} catch (ex: Throwable) {
				ex.printStackTrace()
			}
		}
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		val widthBlock = measuredWidth - padHorizontal - padHorizontal
		var startX = padHorizontal + RealSizes.d16
		// A middle row's card reaches d3 past its top and bottom edges, so adjacent cards join;
		// the first row is inset d3 at the top and the last row d3 at the bottom.
		Paints.RectF.set(
			padHorizontal.toFloat(), if (isFirstItem) RealSizes.d3.toFloat() else (-RealSizes.d3).toFloat(),
			(padHorizontal + widthBlock).toFloat(), measuredHeight - if (isLastItem) RealSizes.d3.toFloat() else (-RealSizes.d3).toFloat())
		canvas.drawRoundRect(Paints.RectF, RealSizes.f5, RealSizes.f5, paintShadow)
		var slName = this.slName
		if (slName == null) {
			// Width left for the name is the view width minus the right margin, the start offset,
			// the value width and d40.
			val strName = ImageDrawer2.trimChars(data.data.getString("", "name").uppercase(Locale.getDefault()), 2, Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK), measuredWidth - rightPlace - startX - widthSlValue - RealSizes.d40)
			slName = strName.wrap()
			widthSlName = slName.width
		}
		this.slName = slName
		if (slName != null) {
			slName.drawCenterY(canvas, startX, measuredHeight)
		}

		if (strDescription != null) {
			startX += widthSlName + RealSizes.d5
			// A 30-unit square starts d5 after the name. It is centered in blockHeight and lifted
			// by d3, and the bitmap is drawn inset by d5 on each side.
			val infoX = startX + RealSizes.d30
			rectInfo.set(startX, (blockHeight - RealSizes.d30) / 2 - RealSizes.d3,
				infoX, (blockHeight - RealSizes.d30) / 2 - RealSizes.d3 + RealSizes.d30)
			getterIcHelp.bitmap?.let {
				Paints.Rect.set(rectInfo.left + RealSizes.d5,
					rectInfo.top + RealSizes.d5,
					rectInfo.right - RealSizes.d5,
					rectInfo.bottom - RealSizes.d5)
				ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
			}
		}

		// Right-aligns the value so that it ends at the reserved right margin.
		val centerX = measuredWidth - rightPlace - widthSlValue
		val centerY = (measuredHeight - slValue.height) / 2
		canvas.save()
		canvas.translate(centerX.toFloat(), centerY.toFloat())
		slValue.draw(canvas)
		canvas.restore()
		// A one-unit divider inside the card, drawn only for rows that are neither open nor last.
		if (!isOpen && !isLastItem) {
			Paints.Rect.set(padHorizontal + RealSizes.d16, measuredHeight - RealSizes.d1,
				measuredWidth - padHorizontal - RealSizes.d16, measuredHeight)
			val paint = Paints.FillPaint
			paint.color = Color.rgb(242, 242, 242)
			canvas.drawRect(Paints.Rect, paint)
		}
	}

	/**
	 * The height is always blockHeight, whatever spec the parent passes.
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
		super.onMeasure(widthMeasureSpec, blockHeight.getMeasureSpec())

	override fun onTouchEvent(event: MotionEvent): Boolean {
		lastTouchX = event.x.toInt()
		lastTouchY = event.y.toInt()
		return super.onTouchEvent(event)
	}

	override fun setData(data: DataItemPrivilegeTypeSum) {
		data.data.apply {
			// Each missing flag defaults to true.
			isFirstItem = getBoolean(true, "isFirstItem")
			isLastItem = getBoolean(true, "isLastItem")
			isOpen = getBoolean(true, "isOpen")
			padVerticalTop = if (isFirstItem) RealSizes.d3 else 0
			padVerticalBottom = if (isLastItem) RealSizes.d3 else 0
			slName = null

			slValue = Paints.GetSL(FormatHelper.getPrice(getDouble(0.0, "total")), "OpenSans-SemiBold.ttf", 16, 0xFF613BFE.toInt())
			widthSlValue = slValue.getMaxLineWidth().toInt()
			strDescription = getString(null, "description")
		}
		requestLayout()
	}
}
