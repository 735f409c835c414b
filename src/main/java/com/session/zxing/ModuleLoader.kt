package com.session.zxing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.Keep
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.session.core.interfaces.IZxingHelper
import com.session.core.interfaces.IZxingView
import com.garraria.Logger
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

/**
 * QR codes: drawing them (encodeAsBitmap) and reading them with the camera (createView).
 */
@Keep
class ModuleLoader : IModuleLoader(), IZxingHelper {
    override fun getName(): String = "Zxing"

    override fun onLoad() {
        super.onLoad()
        Helpers.register(IZxingHelper::class.java.name, this)
    }

    override fun encodeAsBitmap(contents: String, dimension: Int): Bitmap? =
        encodeAsBitmap(contents, dimension, Color.BLACK, Color.WHITE, 1)

    /**
     * A square code of the given size in color on backgroundColor.
     */
    override fun encodeAsBitmap(contents: String, dimension: Int, color: Int, backgroundColor: Int): Bitmap? =
        encodeAsBitmap(contents, dimension, color, backgroundColor, 1)

    /**
     * A square code of the given size in color on backgroundColor, with margin modules of quiet
     * zone around it; null when the contents can't be encoded.
     */
    override fun encodeAsBitmap(contents: String, dimension: Int, color: Int, backgroundColor: Int, margin: Int): Bitmap? {
        return try {
            val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, mapOf(EncodeHintType.MARGIN to margin))
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (matrix.get(x, y)) color else backgroundColor
                }
            }
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, width, 0, 0, width, height) }
        } catch (e: Throwable) {
            Logger.send("ErrorQREncode", e)
            null
        }
    }

    override fun createView(context: Context): IZxingView = BlurredPreviewCameraView(context)
}
