package com.session.core.interfaces

/**
 * A single flag, off by default, like whiteStroke in DataBubbleSettings.
 */
class DataItemNewSettings(val whiteStroke: Boolean = false) {
}
