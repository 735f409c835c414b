/*
 * Derives an image width, and a height for cropped shapes, from a fraction of ScreenUtils.getW().
 * The companion holds presets built lazily for common layouts.
 */
package com.garraria.image

import com.garraria.ScreenUtils
import com.garraria.image.CropType.RECT1x1
import com.garraria.image.CropType.RECT4x3
import kotlin.math.roundToInt

class ImageQualitySettings(percent: Float, type: CropType? = null, atLeast: Int = 100, atMost: Int = 1200) {

    /**
     * Product is rounded to the nearest 10, then clamped, e.g. getW() 1080 at .4 gives 432, then
     * 43.2 rounds to 43, giving 430.
     */
    val width = (ScreenUtils.getW() * percent).round10().coerceIn(atLeast, atMost)
    /**
     * Null unless type has an aspect ratio; height is width divided by that ratio, rounded.
     */
    val height =  if (type?.aspectRatio != null) (width / type.aspectRatio).roundToInt() else null
    val isCrop = type?.aspectRatio != null

    private fun Float.round10(): Int = (this / 10).roundToInt() * 10

    companion object {
        /**
         * Each preset reads ScreenUtils.getW() once, on first access, and keeps that width
         * afterwards.
         */
        val ONE_TILE_NCA_PRESET by lazy { ImageQualitySettings(.75f) }
        val ONE_TILE_4x3_PRESET by lazy { ImageQualitySettings(.75f, RECT4x3) }
        val TWO_TILES_4x3_PRESET by lazy { ImageQualitySettings(.4f, RECT4x3) }
        val THREE_TILES_4x3_PRESET by lazy { ImageQualitySettings(.25f, RECT4x3) }
        val THREE_TILES_1x1_PRESET by lazy { ImageQualitySettings(.25f, RECT1x1) }
        val FOUR_TILES_1x1_PRESET by lazy { ImageQualitySettings(.15f, RECT1x1) }
        val FOUR_TILES_NCA_PRESET by lazy { ImageQualitySettings(.15f) }
        val COMMENT_IMAGE_NCA_PRESET by lazy { ImageQualitySettings(.25f) }
        val STICKER_IMAGE_NCA_PRESET by lazy { ImageQualitySettings(.25f) }
        val MINI_TILES_1x1_PRESET by lazy { ImageQualitySettings(.05f, RECT1x1) }
    }
}
