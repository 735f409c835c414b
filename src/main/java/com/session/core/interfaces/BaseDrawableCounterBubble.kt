/*
 * Abstract Drawable bubble contract fed from one key, several keys, or a fixed or plain count,
 * drawn at an offset and exposing hasCounter.
 */
package com.session.core.interfaces

import android.graphics.Canvas
import android.graphics.drawable.Drawable

abstract class BaseDrawableCounterBubble: Drawable() {
    abstract fun setKeyData(key: String)
    abstract fun setFixedData(count: Int)
    abstract fun setData(vararg keys: String)
    abstract fun resetData()
    abstract fun draw(c: Canvas, offsetX: Int, offsetY: Int)
    abstract val hasCounter: Boolean

    abstract fun setData(count: Int)
}
