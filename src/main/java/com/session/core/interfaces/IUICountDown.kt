/*
 * Abstract RelativeLayout base for a countdown view, where subclasses take a date with a withTime
 * flag and an optional Runnable callback.
 */
package com.session.core.interfaces

import android.content.Context
import android.widget.RelativeLayout
import java.util.Date

abstract class IUICountDown(context: Context): RelativeLayout(context) {
    abstract fun setDate(date: Date, withTime: Boolean)
    abstract fun setCallback(callback: (Runnable)?)
}
