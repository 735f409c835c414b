/*
 * Declares progress visuals a module supplies: a default Logo, a surface view built from mask and
 * logo drawables, a drawable per ProgressType, and registering views by id.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

interface ISessiaProgressHelper {
    enum class Logo {
        Sessia,
        Kickbacks
    }

    fun setDefaultLogo(logo: Logo)

    fun createSessiaProgressSurfaceView(context: Context, mask: Drawable, logo: Drawable): View
    fun createSessiaProgressDrawable(context: Context, type: ProgressType, iconColor: Int? = null): Drawable

    fun registerProgressView(view: View, progressId: Int)
}
