/*
 * Maps a name to one of five fixed placeholder image keys and loads that key's URL into an image
 * target, so equal names always get the same picture.
 */
package com.session.market

import com.session.core.utils.ResourceHelper
import com.garraria.image.ImageLoader
import com.garraria.ui.ImageTarget
import kotlin.math.abs

object MarketBitmapHelper {
    private val showcaseImages: Array<String> by lazy {
        arrayOf(
            "ic_showcase_noimg_400300_1",
            "ic_showcase_noimg_400300_2",
            "ic_showcase_noimg_400300_3",
            "ic_showcase_noimg_400300_4",
            "ic_showcase_noimg_400300_5"
        )
    }
    fun LoadShowcase(image: ImageTarget, name: String) {
        ImageLoader.Load(image, getShowcasePlaceholder(name))
    }

    fun getShowcasePlaceholder(name: String): String {
        // The remainder is taken before abs, so the index stays in 0..size-1: a hash of -7 gives
        // -7 % 5 = -2, and abs gives index 2.
        return ResourceHelper.getUrl(showcaseImages[abs(name.hashCode() % showcaseImages.size)])
    }
}
