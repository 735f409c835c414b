/*
 * Shared base holding the path and paint that the progress drawables render.
 */
package com.session.sessia_progress

import android.graphics.Paint
import android.graphics.Path

abstract class Logo {
    val path = Path()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    abstract fun initialize(size: Float, accentColor: Int? = null)
}
