/*
 * Describes one clickable shell icon as plain mutable settings. Each constructor sets one image
 * source, either an Int in icon, a String in iconStr, or a View, and it also sets the click
 * listener. Every other field starts at a default that callers may overwrite afterwards. The
 * lambda overloads wrap the function in a View.OnClickListener, so listener always holds a single
 * type whichever constructor was used.
 */
package com.session.core.ui.shell

import android.view.View
import com.garraria.RealSizes

open class DataShellIcon {
    var iconStr: String? = null
    var svgColor: Int? = null
    var view: View? = null
    var listener: View.OnClickListener? = null
    var storageId: Int? = null
    var storageCounterId: Int? = null
    var xOffset = 0
    var yOffset = 0
    var svgColorByShell: Int? = null
    var pointRightOffset = RealSizes.intSize15
    var pointTopOffset = RealSizes.intSize12
    var placement = IconPlacement.Right
    var iconSize = RealSizes.intSize28
    var svgScale = RealSizes.intSize30.toDouble()
    var sort = 10

    constructor(icon: Int, listener: (View) -> Unit) {
        this.icon = icon
        this.listener = View.OnClickListener { listener.invoke(it) }
    }

    constructor(icon: String, listener: (View) -> Unit) {
        this.iconStr = icon
        this.listener = View.OnClickListener { listener.invoke(it) }
    }

    constructor(view: View, listener: (View) -> Unit) {
        this.view = view
        this.listener = View.OnClickListener { listener.invoke(it) }
    }

    constructor(icon: Int, listener: View.OnClickListener) {
        this.icon = icon
        this.listener = listener

    }

    constructor(icon: String, listener: View.OnClickListener) {
        this.iconStr = icon
        this.listener = listener
    }

    constructor(view: View, listener: View.OnClickListener) {
        this.view = view
        this.listener = listener
    }

    /**
     * Declared after the constructors, but with no primary constructor its null initializer runs
     * before each constructor body, so the value a constructor assigns here is kept.
     */
    var icon: Int? = null

}
