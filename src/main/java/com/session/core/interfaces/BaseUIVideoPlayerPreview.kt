/*
 * Abstract preview View that holds an optional overlay callback receiving a Canvas.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Canvas
import android.view.View

abstract class BaseUIVideoPlayerPreview(context: Context): View(context) {
    var overlayDrawer: ((Canvas) -> Unit)? = null
}
