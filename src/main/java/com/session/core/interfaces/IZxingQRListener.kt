/*
 * Callbacks from a scanning view for camera state and for each decoded text with its points.
 */
package com.session.core.interfaces

import android.graphics.PointF

interface IZxingQRListener {
    fun onCameraActive(hasActive: Boolean)
    /**
     * Entries in points may be null.
     */
    fun onQRCodeRead(text: String, points: Array<PointF?>)

}
