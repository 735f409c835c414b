/*
 * Declares the contract for a layout built on EventsUtils.BindedRelativeLayout that plays content
 * given either as a path string or as a File, with settable circle color and stroke width.
 */
package com.session.core.interfaces

import android.content.Context
import com.garraria.EventsUtils
import java.io.File

abstract class IUIPlay(context: Context) : EventsUtils.BindedRelativeLayout(context) {
    abstract var canGone : Boolean

    abstract fun setupItemResultDrawer()

    abstract fun setupNoGlowDrawer()

    abstract fun setData(file : String?)

    abstract fun setFile(file : File?)

    abstract fun setCircleColor(color : Int)

    abstract fun setStrokeCircle(strokeWidth : Float)

    /**
     * Redeclared abstract so that every subclass must supply its own handling of key and extra.
     */
    abstract override fun handle(key: Int?, extra: Any?)
}
