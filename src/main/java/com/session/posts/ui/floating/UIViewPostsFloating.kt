/*
 * Draws a floating button as a view with a rounded background and a tinted icon inset by the
 * data's padding. setData stores the FloatingButtonData, loads its icon into bitmapFloating and
 * rebuilds the background when needed. onDraw then paints that bitmap. A click looks up the
 * enclosing BaseUIScreenPosts and passes it to the data's action.
 */
package com.session.posts.ui.floating

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.utils.VibratorHelper
import com.session.core.utils.ViewHelper
import com.session.posts.ui.BaseUIScreenPosts
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes

class UIViewPostsFloating(context: Context) : View(context) {

    init {
        setClipToOutlineSafe(true)
        elevationSafe(RealSizes.f15)
        click {
            try {
                // The action and the vibration run only when an ancestor BaseUIScreenPosts is
                // found; any exception is printed rather than thrown.
                ViewHelper.SearchParent(BaseUIScreenPosts::class.java, this@UIViewPostsFloating)?.also {
                    data.action?.invoke(it)
                    VibratorHelper.vibrate()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private val bitmapFloating = BitmapPaintGetter(this)
    /**
     * Set only by setData. If onDraw runs first, reading it throws, and the catch in onDraw logs
     * the error.
     */
    private lateinit var data: FloatingButtonData
    private var lastBackColor = Color.WHITE
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            val image = bitmapFloating.bitmap
            val paddingIcon = data.padding
            val rect = Paints.Rect
            // The view bounds are shrunk by padding on every side. With the manager's d56 size and
            // d16 padding, the icon square is d56 minus twice d16 on each side.
            rect.set(paddingIcon, paddingIcon, measuredWidth - paddingIcon, measuredHeight - paddingIcon)
            ImageDrawer2.DrawImage(canvas, image, rect, false)
        } catch (e: Throwable) {
            Logger.send("ErrorUserFloating", e)
        }
    }

    fun setData(d: FloatingButtonData) {
        data = d
        // The icon is loaded at size f30, tinted with foregroundColor.
        bitmapFloating.setResource(d.icon, RealSizes.f30.toDouble(), d.foregroundColor)
        // The background drawable is built on first use and rebuilt only when the color changes.
        // Tracking starts at white.
        if (background == null || lastBackColor != d.backgroundColor) {
            lastBackColor = d.backgroundColor
            background = DrawableUtils.Round(lastBackColor, RealSizes.f28)
        }
        invalidate()
    }

}
