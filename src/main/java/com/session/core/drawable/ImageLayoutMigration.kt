/*
 * Lets a BitmapPaintGetterView serve as an ImageTarget and ImageLoader2 by forwarding each call to
 * its getter. Clear resets it, Set hands it a bitmap, and loadImage passes the URL and an optional
 * click listener.
 */
package com.session.core.drawable

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.garraria.ui.ImageLoader2
import com.garraria.ui.ImageTarget

open class ImageLayoutMigration(context: Context): BitmapPaintGetterView(context), ImageTarget, ImageLoader2 {
    override fun Clear() {
        getter.reset()
    }

    override fun Set(b: Bitmap, animate: Boolean) {
        // The animate flag is ignored.
        getter.setBitmap(b)
    }

    override fun onAsyncSet(bitmap: Bitmap?) {

    }

    open fun onAnimate() {

    }

    override fun loadImage(url: String, size: Int, click: View.OnClickListener?) {
        getter.setUrl(url);
        if(click!= null)
            setOnClickListener(click)
    }
}
