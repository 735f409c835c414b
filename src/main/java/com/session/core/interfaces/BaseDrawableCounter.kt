/*
 * Abstract Drawable counter contract: data is reset or set per string key with a nullable count,
 * then drawn at an offset defaulting to 0,0.
 */
package com.session.core.interfaces

import android.graphics.Canvas
import android.graphics.drawable.Drawable

abstract class BaseDrawableCounter: Drawable() {
    abstract fun resetData()
    abstract fun setData(key: String, count: Int?)
    abstract fun drawAndRead(canvas: Canvas, x: Int = 0, y: Int = 0)
    abstract fun onlyDraw(canvas: Canvas, x: Int = 0, y: Int = 0)
    abstract fun tryRead(): Boolean
    abstract var visible: Boolean
}
