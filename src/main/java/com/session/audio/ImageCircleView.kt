package com.session.audio

import android.content.Context

/**
 * The audio screen's repeat button: a round button showing the repeat image.
 */
class ImageCircleView(context: Context) : BitmapCircleView(context) {
    init {
        setData(PlayerButtonIds.repeat)
    }
}
