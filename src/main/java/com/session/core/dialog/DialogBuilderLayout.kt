/*
 * Mutable spacing settings for a dialog row: height defaulting to wrap-content, top and bottom
 * values, a side value defaulting to RealSizes.d16, and optional left and right values.
 */
package com.session.core.dialog

import com.garraria.RealSizes
import com.garraria.shorts.LPL

class DialogBuilderLayout(@JvmField var height:Int=LPL.WRAP.toInt(),
                          @JvmField var top:Int=0,
                          @JvmField var bottom:Int=0,
                          @JvmField var side:Int=RealSizes.d16,
                          @JvmField var left:Int?=null,
                          @JvmField var right:Int?=null)
