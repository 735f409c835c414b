/*
 * Loads a no-image picture for a folder or item by name. It chooses among keys that match both the
 * enum's prefix and a place type taken from an id, and falls back to MarketBitmapHelper's showcase
 * images when no key matches.
 */
package com.session.market

import com.session.core.utils.ResourceHelper
import com.garraria.image.ImageLoader
import com.garraria.ui.ImageLayout
import kotlin.math.abs

enum class Placeholder(private val prefix: String) {
    FOLDER("folder"), ITEM("item");

    private val fileKeys: Array<String> by lazy {
        arrayOf(
            "no_image_folder_1_png",
            "no_image_item_1_png",
            "no_image_item_cafe_1_png",
            "no_image_item_restaurant_1_png"
        )
    }

    private fun getKeyList(id: Int): List<String> {
        // With id 3 (CAFE), ITEM searches for "item_cafe" and finds one key; with id 0 (OTHER), it
        // searches for "item_" and matches all three item keys.
        val keyList = fileKeys.filter { it.contains("${prefix}_${PlaceholderType.getItemById(id).prefix}") }
        return if (keyList.isNotEmpty()) {
            keyList
        } else {
            // For example, STORE with ITEM matches nothing, so the three "item_" keys are used.
            fileKeys.filter { it.contains("${prefix}_${PlaceholderType.OTHER.prefix}") }
        }
    }

    fun load(image: ImageLayout, name: String, id: Int = 0) {
        getKeyList(id).let { keyList ->
            if (keyList.isNotEmpty()) {
                keyList.getOrNull(abs(name.hashCode() % keyList.size))?.let {
                    ImageLoader.Load(image, ResourceHelper.getUrl(it))
                }
            } else {
                MarketBitmapHelper.LoadShowcase(image, name)
            }
        }
    }

    enum class PlaceholderType(internal val prefix: String) {
        OTHER(""), STORE("store"), RESTAURANT("restaurant"), CAFE("cafe");
        companion object {
            /**
             * The lookup is by ordinal, so ids outside 0..3 give OTHER.
             */
            fun getItemById(id: Int) = values().getOrNull(id) ?: OTHER
        }
    }
}
