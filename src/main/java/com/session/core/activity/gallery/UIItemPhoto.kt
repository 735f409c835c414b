/*
 * Builds the gallery cell as layered children: a full-size zoomable photo, a centered progress
 * view and a centered play icon. Children added later draw on top, so the progress view and the
 * play icon cover the photo. The photo subclass ties the progress view to the image state: Clear
 * shows it, and Set with a bitmap hides it. The adapter decides whether the play icon is visible.
 */
package com.session.core.activity.gallery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.session.core.interfaces.ProgressType
import com.session.core.interfaces.sessiaProgress
import com.session.core.ui.ResourceImageLayout
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import ru.braravik.PhotoViewImageZoomable

internal class UIItemPhoto(context: Context) : RelativeLayout(context) {
    /**
     * Initialized before the init block runs, so the photo overrides can refer to it.
     */
    val progress = View(context)
    val photo: PhotoViewImageZoomable
    val imagePlay = ResourceImageLayout(context)

    init {
        photo = object : PhotoViewImageZoomable(context) {
            override fun Clear() {
                super.Clear()
                // Progress stays visible from clearing until a bitmap arrives.
                progress.visibility = View.VISIBLE
            }

            override fun Set(b: Bitmap, forceEnabled: Boolean) {
                super.Set(b, forceEnabled)
                // Runs after the base Set, so the spinner hides only once the bitmap has been
                // applied.
                progress.visibility = View.INVISIBLE
            }
        }

        addView(photo, LPR.create().get())

        val progressType = ProgressType.selected

        // Uses minSize for both sides, which gives a square centered indicator.
        addView(progress, LPR.create(progressType.minSize, progressType.minSize).center().get())
        progress.background = sessiaProgress.createSessiaProgressDrawable(context, progressType, Color.WHITE)

        imagePlay.setResource("slide_audio_play_png", false)

        val size = RealSizes.d60
        addView(imagePlay, LPR.create(size, size).center().get())
    }

}
