/*
 * Acts only on moves started by a user gesture: it cancels any running nearest-marketplace job and
 * closes the panel, and ignores every other move reason.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap

internal class CameraMoveStartedListener(private val near: UIScreenMapsMarketsNear) : GoogleMap.OnCameraMoveStartedListener {

    override fun onCameraMoveStarted(reason: Int) {
        when (reason) {
            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                near.jobNearestMarketplace?.let {
                    if (it.isActive) it.cancel()
                }
                near.closePanel()
            }
        }
    }
}
