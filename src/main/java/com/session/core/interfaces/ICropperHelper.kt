/*
 * Contract for cropping a Bitmap by CropType, returning the result through a callback.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Bitmap
import com.garraria.image.CropType

interface ICropperHelper {
    fun perform(context: Context, bitmap: Bitmap, type: CropType, value: Int? = null, callback: (Bitmap) -> Unit)
}
