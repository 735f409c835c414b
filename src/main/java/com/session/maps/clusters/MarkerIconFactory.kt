/*
 * Builds map marker bitmaps that are diameter wide and 1.75 × diameter tall: a vector outline
 * filled with a vertical gradient from the given color to a lighter variant, with white logo paths
 * drawn on top. createMarker picks one of two drawing routines by the current AppType. Each
 * routine first looks in ImageLoader's memory cache under a key built from diameter and color, and
 * draws and caches a new bitmap only on a miss. scaleMatrix maps path data from viewport units to
 * bitmap pixels, and the one Paint is reset (color, shader) before each draw.
 */
package com.session.maps.clusters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import androidx.core.graphics.ColorUtils
import androidx.core.graphics.PathParser

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.session.core.AppType
import com.garraria.image.ImageLoader

class MarkerIconFactory(private val diameter: Int) {

    private val width = diameter
    /**
     * Truncated to Int; e.g. diameter 40 gives height 70.
     */
    private val height = (diameter * 1.75f).toInt()

    /**
     * Multiplies the HSL lightness to get the gradient's top color; e.g. lightness 0.5 becomes
     * 0.65.
     */
    private val gradientLighterCoefficient = 1.3f

    // size of path marker
    private val viewPortWidth = 79.82f
    /**
     * Coordinate box that the path strings are written in; init divides the bitmap size by these
     * to get the scale.
     */
    private val viewPortHeight = 138.12f

    private val markerBulletPathString =
        "M34.86,119.23c0-15.73-7.77-27.91-17.88-39C11.05,73.66,5.43,66.89,2.56,58.33A52.7,52.7,0,0,1,.72,33.22C4.65,7.69,27,.28,44.1,1.87a42.57,42.57,0,0,1,17,4.85c10.83,6,16.38,15.61,18.11,27.61a48.94,48.94,0,0,1-.64,19A50.77,50.77,0,0,1,67.2,74.77C59,84.17,50.36,93.53,46.69,105.93a52.49,52.49,0,0,0-1.84,17.75,24,24,0,0,0-.47,2.48c-.27,2.85-1.68,4.52-4.65,4.46s-4.17-2.09-4.41-4.78C35.11,123.64,35,121.43,34.86,119.23Z"

    private val sessiaLogoPathStringInner =
        "M37,40.36H32.34a2.12,2.12,0,0,1-1.41-.63,2.16,2.16,0,0,1-.63-1.49h0V33.76h0v-.1a2.12,2.12,0,0,1,.63-1.41,2.08,2.08,0,0,1,1.5-.63h8a1.43,1.43,0,1,0,0-2.85h-8a5,5,0,0,0-5,5h0v4.48h0a5,5,0,0,0,5,5H46.58a2.18,2.18,0,0,1,1.41.62,2.2,2.2,0,0,1,.63,1.5h0v4h0v.11a2.18,2.18,0,0,1-2.13,2H28.87a1.43,1.43,0,1,0,0,2.85H46.51a5,5,0,0,0,5-5h0V45.24h0a5,5,0,0,0-4.91-4.88H37Z"

    private val sessiaLogoPathStringOuter =
        "M62.19,58.3V33.75h0a5,5,0,0,0-5-5H50a1.43,1.43,0,1,0,0,2.85h7.33a2.16,2.16,0,0,1,1.41.62,2.12,2.12,0,0,1,.63,1.5h0V58.29h0v.1a2.2,2.2,0,0,1-.64,1.41,2.13,2.13,0,0,1-1.39.62H22.53a2.12,2.12,0,0,1-1.4-.63,2.08,2.08,0,0,1-.63-1.5h0V24h0a.31.31,0,0,1,0-.1,2.14,2.14,0,0,1,2.12-2H60.78a1.43,1.43,0,0,0,0-2.85H22.62a5,5,0,0,0-5,5h0V58.3h0a5,5,0,0,0,4.94,5H57.19a5,5,0,0,0,5-5Z"

    private val kickbacksLogoPathStringInner =
        "M54.3,64.4l45.1-50.1c2.7-3.1,2.5-7.8-0.6-10.5C95.8,1,91.1,1.3,88.4,4.3L14.9,85.9\n" +
                "\tV7.3C14.8,3.2,11.4-0.1,7.3,0C3.4,0.1,0.2,3.2,0,7.1v123.6c0.1,4.1,3.5,7.4,7.6,7.3c3.9-0.1,7.1-3.2,7.3-7.1v-22.7l29.4-32.7\n" +
                "\tl54.2,60.2c2.7,3.1,7.4,3.4,10.5,0.7s3.4-7.4,0.7-10.5c-0.1-0.1-0.1-0.1-0.2-0.2L54.3,64.4z"


    private val scaleMatrix: Matrix
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * With diameter 40 and height 70, scaleW ≈ 0.501 and scaleH ≈ 0.507; the pivot is the center
     * of RectF(scaleW, scaleW, scaleH, scaleH), i.e. (scaleW + scaleH) / 2 ≈ 0.504 on both axes.
     */
    init {
        scaleMatrix = Matrix()
        val scaleW = diameter / viewPortWidth
        val scaleH = height / viewPortHeight

        scaleMatrix.setScale(
            scaleW,
            scaleH,
            RectF(scaleW, scaleW, scaleH, scaleH).centerX(),
            RectF(scaleW, scaleW, scaleH, scaleH).centerY()
        )
    }

    private fun createKicksMarker(mainColor: Int): BitmapDescriptor {
        val memKey = "SessiaMarker_${diameter} $mainColor"
        // On a cache hit the whole drawing block is skipped and the cached bitmap is wrapped as
        // is.
        var bitmap = ImageLoader.getBitmapFromMemCache(memKey)

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)

            val bulletPath: Path = PathParser.createPathFromPathData(markerBulletPathString)
            bulletPath.transform(scaleMatrix)

            paint.color = mainColor
            val hslColor = FloatArray(3)
            ColorUtils.colorToHSL(mainColor, hslColor)
            hslColor[2] = hslColor[2] * gradientLighterCoefficient

            // Runs from mainColor at the bottom edge (y = height) to the lighter color at the top
            // (y = 0).
            val gradient = LinearGradient(
                0f, height.toFloat(),
                0f, 0f,
                mainColor, ColorUtils.HSLToColor(hslColor),
                Shader.TileMode.REPEAT
            )
            paint.shader = gradient

            canvas.drawPath(bulletPath, paint)

            val logoInnerPath: Path = PathParser.createPathFromPathData(kickbacksLogoPathStringInner)
            val matrix = Matrix()
            // Fits the logo's 111.6 × 138.2 source box, keeping its aspect ratio and centered,
            // into x 0.3w to 0.7w and y 0.3w to 0.8w; for width 40 that box is 16 × 20, the scale
            // is min(16/111.6, 20/138.2) ≈ 0.143, and the logo comes out about 16 × 19.8.
            matrix.setRectToRect(
                RectF(0f, 0f, 111.6f, 138.2f),
                RectF(
                    width * 0.3f,
                    width * 0.3f,
                    width - width * 0.3f,
                    width.toFloat() - width * 0.2f
                ),
                Matrix.ScaleToFit.CENTER
            )
            logoInnerPath.transform(matrix)

            paint.color = Color.WHITE
            // The Paint still holds the bullet's gradient, so the shader must be cleared for the
            // logo to fill solid white.
            paint.shader = null
            canvas.drawPath(logoInnerPath, paint)

            // Cached only after both the bullet and the logo are drawn, so later lookups get the
            // finished image.
            ImageLoader.addBitmapToMemoryCache(memKey, bitmap)
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun createSessiaMarker(mainColor: Int): BitmapDescriptor {
        val memKey = "SessiaMarker_${diameter} $mainColor"
        var bitmap = ImageLoader.getBitmapFromMemCache(memKey)

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)

            val bulletPath: Path = PathParser.createPathFromPathData(markerBulletPathString)
            bulletPath.transform(scaleMatrix)

            paint.color = mainColor
            val hslColor = FloatArray(3)
            ColorUtils.colorToHSL(mainColor, hslColor)
            hslColor[2] = hslColor[2] * gradientLighterCoefficient

            val gradient = LinearGradient(
                0f, height.toFloat(),
                0f, 0f,
                mainColor, ColorUtils.HSLToColor(hslColor),
                Shader.TileMode.REPEAT
            )
            paint.shader = gradient

            canvas.drawPath(bulletPath, paint)

            val logoInsidePath: Path = PathParser.createPathFromPathData(sessiaLogoPathStringInner)
            val logoOutsidePath: Path = PathParser.createPathFromPathData(sessiaLogoPathStringOuter)

            // Logo paths use the same scaleMatrix as the bullet, so they must be written in the
            // same 79.82 × 138.12 viewport.
            logoInsidePath.transform(scaleMatrix)
            logoOutsidePath.transform(scaleMatrix)

            paint.color = Color.WHITE
            paint.shader = null
            canvas.drawPath(logoInsidePath, paint)
            canvas.drawPath(logoOutsidePath, paint)

            ImageLoader.addBitmapToMemoryCache(memKey, bitmap)
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Chooses the drawing routine from AppType.KICKBACKS.isCurrent(); both routines take the same
     * color argument.
     */
    fun createMarker(mainColor: Int): BitmapDescriptor {
        return if (AppType.KICKBACKS.isCurrent()) createKicksMarker(mainColor) else createSessiaMarker(
            mainColor
        )
    }
}
