/*
 * Small gradient button with height RealSizes.d42, a corner radius of half that height for fully
 * rounded ends, and text size 14.
 */
package com.session.core

import android.content.Context
import com.garraria.RealSizes

open class UIButtonGradientSmall(context: Context):BaseUIButtonGradient(context){
    companion object {
        val height = RealSizes.d42
    }

    override val roundSize: Int get() = predefinedHeight / 2
    override val predefinedHeight: Int get() = Companion.height
    override val predefinedTextSize: Int get() = 14
}
