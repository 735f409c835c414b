/*
 * Draws one hour row of the day view: the hour label on the left and a vertical stack of coloured
 * boxes, one per post, each with its time, title and an optional counter bubble. setData turns the
 * posts into DrawElements. onMeasure, onDraw and the click handler all walk that list with the
 * same box geometry; the click handler uses it to find the box under the point saved by
 * onTouchEvent and open that post through the nearest nav shell. setData must run before the first
 * draw, because slHour is lateinit.
 */
package com.session.calendar

import android.content.Context
import android.graphics.Canvas
import android.text.StaticLayout
import android.view.MotionEvent
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.DataBubbleSettings
import com.session.core.interfaces.DataItemCalendarPlugin
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getCounters
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.BitmapHelper
import com.session.core.utils.DateFormats
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseViewItem

internal class UIItemCalendar(context: Context) : BaseViewItem<DataItemCalendar>(context) {
	private var touchY:Int = 0
	private var touchX: Int = 0

	/**
	 * Formats the label: 9 gives "09:00", 14 gives "14:00", and null (the untimed row) gives an
	 * empty string.
	 */
	private fun getTextNum(hour:Int?)=
		if(hour == null) "" else ( if(hour < 10) "0" else "") + hour + ":00"

	init
	{
		this.setWillNotDraw(false)
		this.setMinimumHeight( RealSizes.intSize35 )

		// Opens the element under the last touch point
		this.click {
			var ty = 0;
			// This walk must match the geometry in onDraw, or a tap would open the wrong post.
			drawElements.forEach {
				val top = ty+ marginTopElement
				val rr = Paints.Rect
				rr.set(marginLeftElement,
						top,
						(ScreenUtils.getW() - marginRightElement ).toInt(),
						top + padTopElement + it.sl.height + padBottomElement)

				// The first box that contains the touch point wins. A tap outside every box does
				// nothing.
				if(rr.contains(touchX,touchY)) {
					val shell = this@UIItemCalendar.searchNavShell()
					if(shell!=null)
						it.data.opener.invoke(shell, it.data.payload)
					return@click
				}
				ty = top + padTopElement + it.sl.height + padBottomElement
			}
		}
	}

	private lateinit var slHour:StaticLayout

	/**
	 * Ready-to-draw form of one post: its text layout, its fill colour, the source item used when
	 * it is clicked, and its bubble or null.
	 */
	private class DrawElement {
		val sl:StaticLayoutWrapper
		val color:Int;
		val data:DataItemCalendarPlugin
		val bubble:BaseDrawableCounterBubble?

		constructor(sl: StaticLayoutWrapper, color: Int, data: DataItemCalendarPlugin, bubble: BaseDrawableCounterBubble?) {
			this.sl = sl
			this.color = color
			this.data = data
			this.bubble = bubble
		}
	}

	private val drawElements = ArrayList<DrawElement>()

	private val padTopElement = RealSizes.intSize6
	private val padBottomElement = RealSizes.intSize10
	private val padLeftElement = RealSizes.intSize16
	private val padRightElement = RealSizes.intSize8

	private val marginTopElement = RealSizes.intSize5
	private val marginLeftElement = RealSizes.intSize60
	private val marginRightElement = marginTopElement

	override fun onDraw(canvas: Canvas) {
		canvas.drawColor(0xFFFFFFFF.toInt())

		var rect = Paints.Rect
		rect.set(0, measuredHeight - RealSizes.intSize1, measuredWidth, measuredHeight)
		val paint = Paints.StrokePaint
		paint.color = -0x111112
		paint.strokeWidth = RealSizes.floatSize1
		canvas.drawRect(rect, paint)

		super.onDraw(canvas)

		canvas.save()
		canvas.translate(RealSizes.floatSize16, RealSizes.floatSize10)
		slHour.draw(canvas)
		canvas.restore()

		var ty = 0;
		drawElements.forEach {
			// Each box starts marginTopElement below the previous one and is padTop + text height
			// + padBottom tall. For example, with a first text height of 40, the second box's top
			// is marginTop + padTop + 40 + padBottom + marginTop.
			val top = ty+ marginTopElement
			val paintRect = Paints.FillPaint
			paintRect.color = it.color
			// Paints.Rect and the fill paint are shared objects, so they are set again for every
			// box.
			val rr = Paints.Rect
			rr.set(marginLeftElement,
					top,
					(ScreenUtils.getW() - marginRightElement).toInt(),
					top + padTopElement + it.sl.height + padBottomElement)
			canvas.drawRect(rr, paintRect)
			canvas.save()
			canvas.translate((rr.left + padLeftElement).toFloat(), (rr.top + padTopElement).toFloat())
			it.sl.draw(canvas)
			canvas.restore()

			it.bubble?.let { it2->
				var bubbleX = rr.right - padRightElement - it2.intrinsicWidth
				// The bubble is right-aligned inside the box and centred vertically. A 56-tall box
				// with a 20-tall bubble places it 18 below the box top.
				var bubbleY = rr.top + (rr.height() - it2.intrinsicHeight) / 2
				it2.draw(canvas, bubbleX, bubbleY)
			}

			ty = top + padTopElement + it.sl.height + padBottomElement
		}

		requestLayout()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		var height = 0
		drawElements.forEach {
			// Sums the same box heights that onDraw uses. With no posts, the row still takes the
			// intSize35 minimum.
			height += marginTopElement + padTopElement + it.sl.height + padBottomElement
		}
		super.onMeasure(widthMeasureSpec, height.coerceAtLeast(RealSizes.intSize35).getMeasureSpec())
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		// Stored so the click handler can hit-test the tap. The event must still reach super so
		// that a click is recognised.
		touchX = event.x.toInt()
		touchY = event.y.toInt()
		return super.onTouchEvent(event)
	}

	private val counterItem = getCounters().createCounterItemManager(this)

	override fun setData(data: DataItemCalendar) {
		slHour = Paints.GetSL(getTextNum(data.hour), "OpenSans-Regular.ttf", 12, 0xFF000000.toInt())

		drawElements.clear()

		data.posts.forEach {
			val post = it.post;

			counterItem.setData("calendar_posts_count",post.id)
			counterItem.tryRead()

			val spb = CharsStyler.create()
			// This is the combined comments-and-likes count. Null or zero means the post gets no
			// bubble.
			var counters = getCounters().getCountForCounters(ICountersHelper.getPostCommentsKey(post.id.toInt()), ICountersHelper.getPostLikesKey(post.id.toInt()))?.toInt();
			counters = if(counters!=null && counters > 0) counters else null;

			var counterBubbleData = counters?.let { getCounters().createDrawableCounterBubble(null, DataBubbleSettings(true)).apply { setFixedData(it) } }
			var counterWidth = if(counterBubbleData!=null) counterBubbleData.intrinsicWidth else 0;

			var dateFrom = post.calendar_date_from
			var dateTo = post.calendar_date_to
			// Both times give a range, only a start gives a single time, only an end uses the
			// to_time string, and no time gives an empty line.
			var strDate = if(dateFrom!=null&&dateTo!=null)
							DateFormats.HourMinute.format(post.calendar_date_from) + " - " + DateFormats.HourMinute.format(post.calendar_date_to)
						else if(dateFrom!=null)
							DateFormats.HourMinute.format(dateFrom);
						else if(dateTo!=null)
							ScreenUtils.getStr("to_time").format(DateFormats.HourMinute.format(dateTo));
						else
							""

			spb.append(strDate, 12, -1)
			spb.append("\n")
			spb.append(post.title?:"", 16, -1)

			// Text width is the screen width less the box margins and paddings, and less the
			// bubble width, so the text does not run under the bubble.
			val dateSl = Paints.GetSL(spb.get(), (ScreenUtils.getW() - marginLeftElement - marginRightElement - padLeftElement - padRightElement - padRightElement).toInt() - counterWidth, "OpenSans-SemiBold.ttf", 20, -0x1)

			drawElements.add(DrawElement(dateSl.wrap(), BitmapHelper.GenerateColor(post.title, null), it,
				counterBubbleData
			))
		}
	}
}
