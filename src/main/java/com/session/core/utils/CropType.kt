/*
 * Crop modes, three of which carry a percentage threshold; the others default to 0.
 */
package com.session.core.utils

enum class CropType(val someValue: Int = 0) {
    Fit(),
    Crop(),
    FitHorizontal(),

    CropIf30PercentEmpty(30),
    CropIf20PercentEmpty(20),
    CropIf10PercentEmpty(10);
}
