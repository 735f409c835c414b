/*
 * Base for the scanning view that IZxingHelper.createView returns; it reports scans and camera
 * state through the listener passed to setListener, and it can switch the camera and the torch.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Bitmap
import android.widget.RelativeLayout

abstract class IZxingView(context: Context) : RelativeLayout(context) {
    abstract fun createPreviewBitmap(): Bitmap?
    abstract fun setListener(listener: IZxingQRListener)
    abstract var isCameraEnabled: Boolean
    abstract fun prepareForReuse()
    abstract fun changeTorchState() : Boolean
}
