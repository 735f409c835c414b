/*
 * Declares a single loading call taking a URL, a dp value and an optional click listener.
 */
package com.garraria.ui

import android.view.View

interface ImageLoader2{
     fun loadImage(url: String, dp:Int, listener: View.OnClickListener?)
}
