/*
 * Describes a receiver of bitmaps with direct and asynchronous setters, clearing, tagging and
 * click handling; only getContainerWidth has a default, null.
 */
package com.garraria.ui

import android.graphics.Bitmap
import android.view.View

interface ImageTarget {
    fun Set(bitmap: Bitmap, diskMemoryCacheReceived: Boolean)
    fun onAsyncSet(bitmap: Bitmap?)
    fun getContainerWidth():Int?= null
    fun setOnClickListener(listener: View.OnClickListener?)
    fun Clear()
    fun getTag(): Any?
    fun setTag(tag: Any?)
}
