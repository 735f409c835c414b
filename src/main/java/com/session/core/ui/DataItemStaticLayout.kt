/*
 * Row data wrapping a ready StaticLayout with its horizontal and vertical insets.
 */
package com.session.core.ui

import android.text.StaticLayout
import com.garraria.RealSizes
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemStaticLayout::class)
class DataItemStaticLayout(val sl: StaticLayout, val sideH: Int = RealSizes.d16, val sideV: Int = RealSizes.d14, val isLast: Boolean = false) {
	/**
	 * The vertical inset is added above and below, so a 100-pixel layout with sideV 14 gives 128.
	 */
	fun calcHeight() = sl.height + sideV + sideV
}
