/*
 * Progress indicator styles, each with a minimum size; the companion holds the chosen style and
 * builds a color filter.
 */
package com.session.core.interfaces

import android.graphics.LightingColorFilter
import com.garraria.RealSizes

enum class ProgressType(val minSize: Int) {
    LOGO(RealSizes.d50),
    CURVES_F(RealSizes.d70)
    ;

    companion object {
        @JvmField
        val selected: ProgressType = CURVES_F

        @JvmStatic
        fun getLightColorFilter(color: Int): LightingColorFilter {
            // -0x1 is 0xFFFFFFFF, so the multiply leaves each channel unchanged and only color is
            // added.
            return LightingColorFilter(-0x1, color)
        }
    }
}
