/*
 * Declares a bitmap analysis that reports a nullable Double total through a callback.
 */
package com.session.core.interfaces

import android.graphics.Bitmap

interface IFirebaseMLHelper{
    fun analyzeBitmap(bitmap: Bitmap, onTotal: ((Double?) -> Unit))
}
