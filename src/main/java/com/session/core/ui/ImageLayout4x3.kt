/*
 * Forces the height to exactly three quarters of the width. Integer division means a width of 401
 * gives 300.
 */
package com.session.core.ui

import android.content.Context
import android.view.View
import com.garraria.ui.ImageLayout

open class ImageLayout4x3(context: Context) : ImageLayout(context) {
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 3 / 4, View.MeasureSpec.EXACTLY))
	}
}
