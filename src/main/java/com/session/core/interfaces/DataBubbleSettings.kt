package com.session.core.interfaces

/**
 * All flags default to off; callers opt in individually by named argument.
 */
class DataBubbleSettings(val whiteStroke: Boolean = false, val requestLayoutAfterChange: Boolean = false, val isRounded: Boolean = false) {
}
