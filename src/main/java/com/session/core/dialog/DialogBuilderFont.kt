/*
 * Mutable font settings for dialog text: size, color and typeface asset name, defaulting to 16,
 * black and OpenSans-Regular.
 */
package com.session.core.dialog

import android.graphics.Color

class DialogBuilderFont(
    @JvmField var size:Int= 16,
    @JvmField var color:Int=Color.BLACK,
    @JvmField var typeface:String="OpenSans-Regular.ttf")
