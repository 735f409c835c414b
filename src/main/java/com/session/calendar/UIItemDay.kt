/*
 * Shows one day cell of a horizontal day strip: short weekday, bold day number and short month and
 * year, with a faint background for today and a coloured underline for the selected day. A tap
 * sends requestSelectDay with this cell's day through EventsUtils. While attached, each cell
 * listens for eventSelectDay and moves its underline, so all cells react to the same selection
 * event.
 */
package com.session.calendar

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.utils.DateFormats
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.garraria.AnimationUtils
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import java.text.SimpleDateFormat

class UIItemDay(context: Context) : RelativeLayout(context), EventsUtils.REH
{
	private val text = TextView( context ).apply {
		gravity = Gravity.CENTER
		PaintsSessia.SetBlack(this, 9)

		addView( this, LPR.create().get() )
	}

	private val line = View( context ).apply {
		setBackgroundColor(0xFF613BFE.toInt())

		addView( this, LPR.create( RealSizes.intSize2 ).bottom().get() )

		visibility = INVISIBLE
	}

	private var isCurrent = false

	// isCurrent makes this act only when the state changes. The fade runs once when the selection
	// arrives or leaves, and repeated events leave the line alone.
	private fun selection( selected: CalendarDay, anim:Boolean ) {
		line.clearAnimation()

		if ( selected == (day) ) {
			if ( !isCurrent) {
				isCurrent = true

				if(anim)
					AnimationUtils.fadein( line, 250 )
				else
					line.visibility = VISIBLE;

			}
		}
		else
		{
			if ( isCurrent ) {
				isCurrent = false

				if(anim)
					AnimationUtils.fadeout( line, 100 )
				else
					line.visibility = INVISIBLE
			}
		}
	}

	private val dayOfWeekShort = SimpleDateFormat("EE", Language.locale())

	private lateinit var day:CalendarDay

	init {
		setOnClickListener {
			var eventId = UIScreenCalendarV2.requestSelectDay
			EventsUtils.Event( eventId, this.day )
		}
	}

	// Width is fixed at intSize60 whatever the parent offers; height follows the parent's spec.
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

		super.onMeasure(
			MeasureSpec.makeMeasureSpec( RealSizes.intSize60, MeasureSpec.EXACTLY ),
			heightMeasureSpec )
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		EventsUtils.Bind( this )
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		EventsUtils.Unbind( this )
	}

	internal fun setData( day:CalendarDay, current:CalendarDay )
	{
		this.day = day

		val cc = java.util.Calendar.getInstance();
		// Calendar.MONTH is zero-based, and day.month is passed to cc.set below, so CalendarDay
		// uses the same zero-based months.
		var month = cc.get(java.util.Calendar.MONTH)
		var year = cc.get(java.util.Calendar.YEAR)
		var dayOfMonth = cc.get(java.util.Calendar.DAY_OF_MONTH)

		// Highlights today
		if(month == day.month && year == day.year && dayOfMonth == day.day)
			setBackgroundColor(0x06000000)
		else
			setBackgroundColor(0x00000000)

		cc.set( day.year, day.month, day.day, 0, 0, 0 )

		var label = CharsStyler.create()
			.append(dayOfWeekShort.format(cc.getTime()) + "\n")
			.appendBoldWithSize("" + day.day, 17)
			.append("\n" + DateFormats.ShortMonthYear.format(cc.getTime())).get()
		text.setText(label)

		// Binding applies the current selection without animation. A reused cell keeps its old
		// isCurrent, and selection brings the underline in line with it.
		selection( current, false  )
	}

	override fun handle(i: Int, o:Any?) {
		if( UIScreenCalendarV2.eventSelectDay == i ) {
			val selected = o as CalendarDay
			selection(selected, true)
		}
	}

}
