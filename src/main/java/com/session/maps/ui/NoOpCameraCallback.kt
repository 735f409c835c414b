/*
 * Camera move callback whose finish and cancel handlers do nothing.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap

internal class NoOpCameraCallback : GoogleMap.CancelableCallback {
    override fun onFinish() {}
    override fun onCancel() {}
}
