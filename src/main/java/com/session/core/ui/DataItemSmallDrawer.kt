/*
 * Base for drawers inside UIItemSmall that caches the height computed for the last width.
 */
package com.session.core.ui

abstract class DataItemSmallDrawer(protected val parent: UIItemSmall) : UIItemSmall.IDataItemSmallDrawer {
	var measuredWidth = 0
		private set
	var measuredHeight = 0
		private set
	private var needInvalidateSize = true

	/**
	 * Width 300 computes and stores the height. A second call with 300 returns the stored value,
	 * and 320 computes again.
	 */
	fun calculateHeightInternal(width: Int): Int =
		if (needInvalidateSize || measuredWidth != width) {
			needInvalidateSize = false
			measuredWidth = width
			calculateHeight(measuredWidth).apply { measuredHeight = this }
		} else measuredHeight

	/**
	 * Marks the cache stale and asks the parent row to lay out again.
	 */
	fun invalidateSize() {
		needInvalidateSize = true
		parent.recalc()
	}

	abstract fun calculateHeight(width: Int): Int

	open fun onClick(x: Float, y: Float): Boolean = false
}
