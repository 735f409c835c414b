/*
 * Pairs a bitmap with the cache key it was rendered for.
 */
package com.session.maps.clusters

import android.graphics.Bitmap

class KeyedBitmap(
    val key: String,
    val bitmap: Bitmap
)
