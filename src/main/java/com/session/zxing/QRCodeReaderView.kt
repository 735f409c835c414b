/*
 * Shows the back camera's preview on this surface and reads QR codes from its frames. The camera
 * opens only when the surface exists and the camera is enabled. It closes when either of these
 * goes away or when the view is detached. Each frame is kept for createPreviewBitmap. If no decode
 * is running, the frame is decoded on a HandlerThread, and a found code reaches the listener on
 * the view's thread with its points in view coordinates.
 */
package com.session.zxing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Handler
import android.os.HandlerThread
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.session.core.interfaces.IZxingQRListener
import com.session.zxing.camera.open.CameraFacing
import com.session.zxing.qrcodereaderview.Orientation
import com.garraria.Logger
import java.io.ByteArrayOutputStream

/**
 * Camera preview that reads QR codes: each preview frame is decoded on a background thread, and a
 * code found is handed to the listener with its points in view coordinates.
 */
@Suppress("DEPRECATION")
class QRCodeReaderView(context: Context) : SurfaceView(context), SurfaceHolder.Callback, Camera.PreviewCallback {

    private var listener: IZxingQRListener? = null
    private var camera: Camera? = null
    /**
     * setCameraEnabled sets this; while it is false, startCamera opens nothing even when the
     * surface is there.
     */
    private var cameraEnabled = true
    private var hasSurface = false
    /**
     * stopCamera resets this, so the first toggle after the camera reopens turns the torch on.
     */
    private var torchOn = false
    private val facing = CameraFacing.BACK

    /**
     * The last preview frame (NV21) and its size, for createPreviewBitmap.
     */
    private var lastFrame: ByteArray? = null
    /**
     * These are set when the camera opens, and both the decoder and createPreviewBitmap read
     * lastFrame with this size.
     */
    private var frameWidth = 0
    private var frameHeight = 0

    private val reader = QRCodeReader()
    private val hints = mapOf(DecodeHintType.TRY_HARDER to true)
    private var decodeThread = HandlerThread("QRCodeReaderView").apply { start() }
    private var decodeHandler = Handler(decodeThread.looper)
    /**
     * onDetachedFromWindow sets this after quitting the thread, so onAttachedToWindow makes a new
     * thread, because a quit looper takes no more work.
     */
    private var decodeThreadQuit = false
    /**
     * Set on the thread that gets the frames and cleared on the decode thread, hence volatile.
     */
    @Volatile private var isDecoding = false

    init {
        holder.addCallback(this)
    }

    fun setListener(listener: IZxingQRListener) {
        this.listener = listener
    }

    fun setCameraEnabled(enabled: Boolean) {
        cameraEnabled = enabled
        // Whichever of this call and surfaceCreated comes last opens the camera.
        if (enabled) startCamera() else stopCamera()
    }

    fun isCameraEnabled(): Boolean = cameraEnabled

    /**
     * Turns the torch on or off; gives the new state (false when the camera has no torch).
     */
    fun changeTorchState(): Boolean {
        val camera = camera ?: return false
        return try {
            val parameters = camera.parameters
            // Without torch support the state stays as it was, and the result is false.
            if (parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) != true) return false
            torchOn = !torchOn
            parameters.flashMode = if (torchOn) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            camera.parameters = parameters
            torchOn
        } catch (e: Throwable) {
            Logger.send("ErrorQRTorch", e)
            false
        }
    }

    /**
     * The last preview frame as a bitmap, turned as the view shows it; null before the first frame.
     */
    fun createPreviewBitmap(): Bitmap? {
        val frame = lastFrame ?: return null
        return try {
            val out = ByteArrayOutputStream()
            // The NV21 frame goes through a JPEG at quality 80, since BitmapFactory decodes JPEG
            // but not raw YUV.
            YuvImage(frame, ImageFormat.NV21, frameWidth, frameHeight, null).compressToJpeg(Rect(0, 0, frameWidth, frameHeight), 80, out)
            val bytes = out.toByteArray()
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
            // Frames keep the sensor's orientation even when the display is turned, so in portrait
            // the bitmap is rotated 90 degrees to match the screen.
            if (orientation() == Orientation.PORTRAIT) {
                val matrix = android.graphics.Matrix().apply { postRotate(90f) }
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } else bitmap
        } catch (e: Throwable) {
            null
        }
    }

    private fun orientation() = if (height >= width) Orientation.PORTRAIT else Orientation.LANDSCAPE

    private fun cameraId(): Int {
        val info = Camera.CameraInfo()
        val wanted = if (facing == CameraFacing.FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == wanted) return i
        }
        // If no camera faces the wanted way, camera 0 is used.
        return 0
    }

    private fun startCamera() {
        if (camera != null || !hasSurface || !cameraEnabled) return
        try {
            val camera = Camera.open(cameraId()) ?: return
            this.camera = camera
            // This turns only what is shown: frames still come in sensor orientation, which
            // createPreviewBitmap and onPreviewFrame undo.
            camera.setDisplayOrientation(if (orientation() == Orientation.PORTRAIT) 90 else 0)
            camera.parameters = camera.parameters.apply {
                if (supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true)
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            // Read after the focus mode is set, this is the current preview size that every frame
            // has.
            val size = camera.parameters.previewSize
            frameWidth = size.width
            frameHeight = size.height
            camera.setPreviewDisplay(holder)
            camera.setPreviewCallback(this)
            camera.startPreview()
            listener?.onCameraActive(true)
        } catch (e: Throwable) {
            Logger.send("ErrorQRCamera", e)
            // Releases a camera that opened before the failure and tells the listener the camera
            // is off.
            stopCamera()
        }
    }

    private fun stopCamera() {
        val camera = camera ?: return
        this.camera = null
        torchOn = false
        try {
            camera.setPreviewCallback(null)
            camera.stopPreview()
            camera.release()
        } catch (e: Throwable) {
            Logger.send("ErrorQRCamera", e)
        }
        listener?.onCameraActive(false)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
        startCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
        stopCamera()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (decodeThreadQuit) {
            decodeThread = HandlerThread("QRCodeReaderView").apply { start() }
            decodeHandler = Handler(decodeThread.looper)
            decodeThreadQuit = false
        }
    }

    override fun onDetachedFromWindow() {
        // The camera stops first, so no new frame is posted to the decode thread once it quits.
        stopCamera()
        decodeThread.quitSafely()
        decodeThreadQuit = true
        super.onDetachedFromWindow()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        lastFrame = data
        // One frame at a time; frames that come while one is decoded are skipped.
        if (isDecoding) return
        isDecoding = true
        // The sizes and orientation are taken now, so the decode task works with one consistent
        // set even if the view changes meanwhile.
        val width = frameWidth
        val height = frameHeight
        val viewWidth = this.width
        val viewHeight = this.height
        val portrait = orientation() == Orientation.PORTRAIT
        decodeHandler.post {
            try {
                // Reads the Y plane at the start of the NV21 data, over the whole frame, without
                // mirroring.
                val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
                // Throws when the frame holds no code. For example, in portrait with a 640×480
                // frame and a 1080×1440 view, the frame point (320, 120) becomes
                // ((480−120)·1080/480, 320·1440/640) = (810, 720).
                val result = reader.decode(BinaryBitmap(HybridBinarizer(source)), hints)
                // Frame points turned and scaled to the view, as the preview is shown.
                val points: Array<PointF?> = result.resultPoints.map { p ->
                    if (portrait) PointF((height - p.y) * viewWidth / height, p.x * viewHeight / width)
                    else PointF(p.x * viewWidth / width, p.y * viewHeight / height)
                }.toTypedArray()
                post { listener?.onQRCodeRead(result.text, points) }
            } catch (ignore: Exception) {
                // no code in this frame
            } finally {
                // Cleared whether or not a code was found, so the next frame can be decoded.
                isDecoding = false
            }
        }
    }
}
