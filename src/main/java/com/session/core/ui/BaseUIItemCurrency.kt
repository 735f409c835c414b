/*
 * A base list row with a symbol box and a name label beside it. Subclasses fill both text views.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.setBackgroundSafe
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import java.io.Serializable

abstract class BaseUIItemCurrency<T : Serializable>(context: Context) : BaseViewItem<T>(context) {
	@SuppressLint("ResourceType")
	protected val textSymbol = TextView(context).apply {
		// The name label is positioned with rightOf on this id, so it must stay set before the
		// views are added.
		id = 1011
		gravity = Gravity.CENTER
		setBackgroundSafe(DrawableUtils.Round(0xfff5faff.toInt(), RealSizes.f5))
		PaintsSessia.SetBlack(this, 15)
	}
	protected val textName = TextView(context).apply { PaintsSessia.SetBlack(this, 15) }

	init {
		// A 40 by 30 box with 16 start and 8 vertical margins.
		addView(textSymbol, LPR.create(RealSizes.d40, RealSizes.d30).margins(RealSizes.d16, RealSizes.d8, 0, RealSizes.d8).get())
		// Placed to the right of the symbol with a gap of 16 and centred vertically.
		addView(textName, LPR.createMW().rightOf(textSymbol.id).marginLeft(RealSizes.d16).centerV().get())
	}
}
