/*
 * View-based bubble contract fed by a key, a fixed count or a plain count, and resettable.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View

abstract class BaseViewDrawableCounterBubble(context: Context): View(context) {
    abstract fun setKeyData(key: String)
    abstract fun setFixedData(count: Int)
    abstract fun resetData()

    abstract fun setData(count: Int)
}
