/*
 * Camera animation callback that ignores both finish and cancellation.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap

internal class NoOpAnimationCallback : GoogleMap.CancelableCallback {
    override fun onFinish() {}
    override fun onCancel() {}
}
