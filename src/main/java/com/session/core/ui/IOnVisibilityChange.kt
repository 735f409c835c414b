/*
 * Stores a visibility listener in a view tag, so implementers need no field of their own.
 */
package com.session.core.ui

import android.view.View
import com.garraria.EventsUtils

interface IOnVisibilityChange {
	/**
	 * Does nothing when the implementer is not a View. Passing null clears the listener.
	 */
	fun setOnVisibilityChangeListener(listener: ((Int) -> Unit)? = null) {
		(this as? View)?.setTag(keyVisibilityChangeListener, listener)
	}

	/**
	 * Calls the listener, if one is stored, with the view's current visibility.
	 */
	fun performVisibilityChangeListener() {
		(this as? View)?.let {
			val listener = it.getTag(keyVisibilityChangeListener) as? ((Int) -> Unit)
			listener?.invoke(it.visibility)
		}
	}

	companion object {
		private val keyVisibilityChangeListener = EventsUtils.Id("keyVisibilityChangeListener")
	}
}
