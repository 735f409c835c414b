package com.session.core.interfaces

/**
 * Flags off by default, like those in DataBubbleSettings.
 */
class DataItemNewSettings(val whiteStroke: Boolean = false, val isRounded: Boolean = false) {
}
