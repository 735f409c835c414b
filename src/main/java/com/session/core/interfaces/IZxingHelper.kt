/*
 * Declares QR code support: three encodeAsBitmap overloads render text into a Bitmap, adding
 * control over size, margin and color, or return null; createView builds a scanning view.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Bitmap

interface IZxingHelper {
    fun encodeAsBitmap(contents: String, dimension: Int): Bitmap?
    fun encodeAsBitmap(contents: String, width: Int, height: Int, margin: Int): Bitmap?
    fun encodeAsBitmap(contents: String, width: Int, height: Int, color: Int, margin: Int) : Bitmap?
    fun createView(context: Context): IZxingView
}
