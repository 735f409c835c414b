package com.session.core.ui.swipe

import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ScrollView

import com.session.core.ui.shell.nav.UINavShell
import com.garraria.EventsUtils
import com.garraria.recycle.UIArrayRecycle

private val tagSwipeable = EventsUtils.Id("SwipeableManager")

/**
 * Entries are added parents first, so reversing gives the deepest view priority, and any
 * YesPriority beats every Yes. A Yes from a plain scroller has a null manager, so the result is
 * then null.
 */
private fun getBestSwipeResolution(list: List<Pair<SwipeableManager?, EnumSwipeResolution>>) : SwipeableManager? {
	list.reversed().firstOrNull { it.second == EnumSwipeResolution.YesPriority }
		?.apply { return this.first }
	list.reversed().firstOrNull { it.second == EnumSwipeResolution.Yes }
		?.apply { return this.first }
	return null
}

private fun resolution(direction: EnumSwipeDirection, resolutions: DataSwipeResolutions): EnumSwipeResolution {
	return when(direction) {
		EnumSwipeDirection.Right -> resolutions.toRight
		EnumSwipeDirection.Left -> resolutions.toLeft
		EnumSwipeDirection.Up -> resolutions.toDown
		EnumSwipeDirection.Down -> resolutions.toUp
	}
}

fun View.searchBestSwipeResolution(x: Int, y: Int, where: EnumSwipeDirection): SwipeableManager? {
	val list = arrayListOf<Pair<SwipeableManager?, EnumSwipeResolution>>()
	searchSwipeChildren(list, x, y, this, where)
	return getBestSwipeResolution(list)
}

/**
 * Horizontal directions pick onSwipeX and vertical ones pick onSwipeY. The result is null when
 * nothing claims the swipe or the winner has no callback.
 */
fun View.searchBestSwipeResolutionFunc(x: Int, y: Int, where: EnumSwipeDirection): ((Int) -> Boolean)? {
	return searchBestSwipeResolution(x, y, where)?.run {
		when(where) {
			EnumSwipeDirection.Right,
			EnumSwipeDirection.Left -> onSwipeX
			else -> onSwipeY
		}
	}
}

private fun searchSwipeChildren(list: ArrayList<Pair<SwipeableManager?, EnumSwipeResolution>>, x: Int, y: Int, view: View, direction: EnumSwipeDirection) {
	if (view.visibility != View.VISIBLE) return
	// x and y are local to this view, and both edges count as inside.
	if (x in 0..view.measuredWidth && y in 0..view.measuredHeight) {
		val manager = view.getTag(tagSwipeable) as? SwipeableManager
		manager?.getResolutions?.invoke(x, y)?.apply {
			resolution(direction, this).apply {
				// Block ends the search here, so this view's children are never visited.
				if (this == EnumSwipeResolution.Block) return
				list.add(manager to this)
			}
		}
		// A tagged view skips these list and scroller fallbacks.
		if (manager == null && view is UIArrayRecycle) {
			// 0 is the horizontal orientation of the layout manager
			if (view.linearLayoutManager.orientation == 0) {
				// At either end the list cannot scroll further, so it reports No, and a Yes from
				// an ancestor can win.
				if (direction == EnumSwipeDirection.Right && view.firstVisibleIndex == 0  && view.leftOffsetForFirstVisible >= 0)
					list.add(null to EnumSwipeResolution.No)
				else if (direction == EnumSwipeDirection.Left && view.lastVisibleIndex == view.adapter.size() - 1 && view.rightOffsetForFirstVisible <= view.measuredWidth)
					list.add(null to EnumSwipeResolution.No)
				else list.add(null to EnumSwipeResolution.Yes)
			}
		}
		if (manager == null && view !is UIArrayRecycle) {
			if (view is HorizontalScrollView)
				list.add(null to if (view.canScrollHorizontally(x)) EnumSwipeResolution.Yes else EnumSwipeResolution.No)
			if (view !is HorizontalScrollView && view is ScrollView)
				if (direction == EnumSwipeDirection.Up || direction == EnumSwipeDirection.Down)
					list.add(null to EnumSwipeResolution.Yes)
		}
	}
	if (view is ViewGroup) {
		// A nav shell searches only its current screen, not its other children.
		val currentView = (view as? UINavShell)?.currentView
		if (currentView != null) {
			searchSwipeChildren(list, x - currentView.left - (view as UINavShell).scrollX, y - currentView.top + (view as UINavShell).scrollY, currentView, direction)
		} else {
			var offSet = 0
			val childCount = view.childCount
			if (childCount > 0) {
				do {
					val child = view.getChildAt(offSet++)
					searchSwipeChildren(list, x - child.translationX.toInt() - child.left - view.scrollX, y - child.translationY.toInt() - child.top + view.scrollY, child, direction)
				} while (offSet < childCount)
			}
		}
	}
}

/**
 * With no callbacks, a win by this view makes searchBestSwipeResolutionFunc return null.
 */
fun View.setupIgnoreSwipeable() {
	setTag(tagSwipeable, SwipeableManager(
		null,
		null,
		{ _, _ -> DataSwipeResolutions.yes }
	))
}

fun View.setupSwipeable(
	onSwipeX: ((Int) -> Boolean)? = null,
	onSwipeY: ((Int) -> Boolean)? = null,
	getResolutions: ((Int, Int) -> DataSwipeResolutions)? = null,
) {
	setTag(tagSwipeable, SwipeableManager(
		onSwipeX,
		onSwipeY,
		getResolutions
	))
}
