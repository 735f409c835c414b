/*
 * Serves as an ImageTarget with no view. It passes the first bitmap it receives to a callback, or
 * null through setNull. It then drops the callback, so later Set or setNull calls do nothing.
 * Clear only resets the stored tag.
 */
package com.garraria.image

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.garraria.AppHolder
import com.garraria.ui.ImageTarget

class FakeImage(
    private var block: ((Bitmap?)->Unit)?
) : ImageTarget {

    override fun Clear() {
        setTag(null)
    }

    override fun Set(value: Bitmap, end: Boolean) {
        block?.invoke(value)
        block = null
    }

    private var tagValue: Any? = null

    override fun getTag(): Any? = tagValue

    override fun setTag(tag: Any?) {
        tagValue = tag
    }

    override fun onAsyncSet(value: Bitmap?) {
    }

    fun setNull() {
        block?.invoke(null)
        block = null;
    }

    val context: Context
        get() = AppHolder.get()

    fun onAnimate() {  }

    override fun setOnClickListener(listener: View.OnClickListener?) {
    }

}
