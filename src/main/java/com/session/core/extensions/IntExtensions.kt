package com.session.core.extensions

import android.graphics.Color

/**
 * Zero becomes null, so callers can fall back with the elvis operator.
 */
fun Int.noZero(): Int? { return if (this != 0) this else null }
fun Double.noZero(): Double? { return if (this != 0.0) this else null }

// Treats the color as dark when its weighted luminance is at most 60%
val Int.isDarkColor: Boolean get() {
    return (1.0 - (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255) >= 0.4
}
@JvmName("isDarkColorOf") fun Int.isDarkColor() = isDarkColor
@JvmName("isDarkColorOfColor") fun isDarkColor(color: Int) = color.isDarkColor

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("noZeroOf") fun noZero(value: Int) = value.noZero()
@JvmName("noZeroOf") fun noZero(value: Double) = value.noZero()
