/*
 * Holds three optional callbacks: two take an Int and return Boolean, one maps x and y to
 * DataSwipeResolutions.
 */
package com.session.core.ui.swipe

class SwipeableManager(
	val onSwipeX: ((Int) -> Boolean)? = null,
	val onSwipeY: ((Int) -> Boolean)? = null,
	val getResolutions: ((x: Int, y: Int) -> DataSwipeResolutions)? = null
)
