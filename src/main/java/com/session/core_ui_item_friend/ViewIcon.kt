/*
 * Bundles an icon's enabled flag, its drawing bounds and a bitmap getter for the named resource at
 * size RealSizes.f35 on the parent view.
 */
package com.session.core_ui_item_friend

import android.graphics.Rect
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.garraria.RealSizes

class ViewIcon(val name: String, parent: View) {
    var enabled: Boolean = false
    val rect = Rect()
    val getter: BitmapPaintGetter = BitmapPaintGetter(parent).setResource(name, RealSizes.f35)
}
