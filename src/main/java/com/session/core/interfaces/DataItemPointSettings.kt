/*
 * Point style settings; halfSize is size halved as a float, e.g. 5 gives 2.5.
 */
package com.session.core.interfaces

import com.garraria.RealSizes

class DataItemPointSettings(val whiteStroke: Boolean = false, val size: Int = RealSizes.intSize6) {
    val halfSize = size / 2f
}
