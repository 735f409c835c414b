/*
 * Style values for header tabs: sizes and margins from RealSizes, and a name TextPaint using an
 * OpenSans font at size 14. Colours are ARGB ints: -0x1 is opaque white 0xFFFFFFFF, and
 * prefixColor -0x33000001 is 0xCCFFFFFF, white with alpha 0xCC.
 */
package com.session.core.interfaces

import android.text.TextPaint
import com.garraria.Paints
import com.garraria.RealSizes

class DynamicHeaderManagerTabsStyle(
    val height: Int = defaultTabsHeight,
    val panelPadding: Int = RealSizes.d10,
    val minWidth: Int = RealSizes.d90,
    val namePaint: TextPaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, -0x1),
    val nameSelectedColor: Int? = null,
    val prefixColor: Int = -0x33000001,
    val selectionColor: Int = -0x1,
    val tabPadding: Int = RealSizes.d8,
    val iconSize: Int = RealSizes.d20,
    val iconAfterMargin: Int = RealSizes.d8,
    val counterBeforeMargin: Int = RealSizes.d5
) {
    companion object {
        val defaultTabsHeight: Int = RealSizes.d32
    }
}
