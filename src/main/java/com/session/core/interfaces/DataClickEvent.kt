/*
 * Pairs the matched click listener with the point where the click landed.
 */
package com.session.core.interfaces

import android.graphics.Point

class DataClickEvent(val data: DataClickListener, val pointInRect: Point) {
}
