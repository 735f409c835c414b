/*
 * Abstracts a source that may yield a Bitmap, or null when none exists.
 */
package com.garraria.image

import android.graphics.Bitmap

interface BitmapProvider {
    fun findBitmap(): Bitmap?
}
