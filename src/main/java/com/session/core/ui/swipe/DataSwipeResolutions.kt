/*
 * Holds one swipe resolution per direction, each defaulting to No; the companion offers shared
 * presets.
 */
package com.session.core.ui.swipe

class DataSwipeResolutions(
    val toRight:EnumSwipeResolution = EnumSwipeResolution.No,
    val toUp: EnumSwipeResolution = EnumSwipeResolution.No,
    val toLeft: EnumSwipeResolution = EnumSwipeResolution.No,
    val toDown: EnumSwipeResolution = EnumSwipeResolution.No) {
    companion object{
       val No = DataSwipeResolutions()
        val Yes = DataSwipeResolutions(
            EnumSwipeResolution.Yes,
            EnumSwipeResolution.Yes,
            EnumSwipeResolution.Yes,
            EnumSwipeResolution.Yes
        )
        /**
         * Positional order is right, up, left, down, so Gallery allows only horizontal swipes.
         */
        val Gallery = DataSwipeResolutions(
            EnumSwipeResolution.Yes,
            EnumSwipeResolution.No,
            EnumSwipeResolution.Yes,
            EnumSwipeResolution.No
        )
    }
}
