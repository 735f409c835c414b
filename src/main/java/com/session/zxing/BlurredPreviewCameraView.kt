/*
 * Wraps a QR camera reader and lays a blurred still of the last preview over it. prepareForReuse
 * grabs a preview bitmap, blurs it and shows it above the camera. When the camera reports it is
 * active with the overlay still shown, the overlay fades out after a delay. Reader events are
 * forwarded to the listener set through setListener. Torch, enabled state and preview bitmap calls
 * pass straight to the reader.
 */
package com.session.zxing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import com.session.core.drawable.ImageLayoutMigration
import com.session.core.extensions.visible
import com.session.core.interfaces.IZxingQRListener
import com.session.core.interfaces.IZxingView
import com.garraria.AnimationUtils
import com.garraria.blur.BitmapBlur
import com.garraria.shorts.LPR

class BlurredPreviewCameraView(context: Context) :
    IZxingView(context) {

    private var listener: IZxingQRListener?=null
    private val cameraView = QRCodeReaderView(context)
    private val cameraPreviewImage =
        ImageLayoutMigration(context)

    private var wasPrepared=false

    init {
        setBackgroundColor(0xff000000.toInt())
        // The camera view is added first, so the preview image added later draws on top of it.
        addView(cameraView, LPR.create().get())
        cameraView.setListener(object : IZxingQRListener {
            override fun onCameraActive(active: Boolean) {
                listener?.onCameraActive(active)
                // Fades the overlay 500 ms after activation, and only if it is showing.
                if (active)
                    if (cameraPreviewImage.visibility==View.VISIBLE)
                        postDelayed(runnableHidePreviewBitmap, 500)
            }

            override fun onQRCodeRead(text: String, points: Array<PointF?>) {
                listener?.onQRCodeRead(text,points)
            }

        })
        addView(cameraPreviewImage, LPR.create().get())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Prepares on attach only if prepareForReuse wasn't already called since the last attach;
        // resetting the flag makes the next attach prepare again.
        if (wasPrepared==false)
            prepareForReuse()
        wasPrepared=false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    private fun createBlurredBitmap():Bitmap?{

        // Returns null when the reader has no preview bitmap.
        val bmp=cameraView.createPreviewBitmap()?:return null
        return BitmapBlur.transformToMaxSize(bmp,10,100)

    }

    override fun prepareForReuse() {
        // Cancels a pending fade so it cannot hide the bitmap about to be set.
        removeCallbacks(runnableHidePreviewBitmap)
        val bmp=createBlurredBitmap()
        // Without a bitmap, the overlay keeps its current state.
        if (bmp!=null) {
            // Stops any fade that is already running before the overlay is shown again.
            cameraPreviewImage.clearAnimation()
            cameraPreviewImage.visible()
            cameraPreviewImage.Set(bmp, false)
        }
        wasPrepared=true
    }
    override fun setListener(listener: IZxingQRListener) {
        this.listener=listener
    }

    override fun changeTorchState(): Boolean {
        return cameraView.changeTorchState()
    }

    override var isCameraEnabled: Boolean
        get() = cameraView.isCameraEnabled()
        set(enabled) = cameraView.setCameraEnabled(enabled)


    override fun createPreviewBitmap(): Bitmap? {
        return  cameraView.createPreviewBitmap()
    }

    private val runnableHidePreviewBitmap= Runnable {
        // Fades the overlay out over 300 ms, leaving the live camera visible.
        AnimationUtils.fadeout(cameraPreviewImage,300)
    }

}
