/*
 * Mutable settings for a screen with a title, background and audio, plus optional button,
 * autoplay, repeat and shadow settings.
 */
package com.session.core.interfaces

import android.view.View

class Param (
    var screentitle: String,
    var title: CharSequence?,
    var background: String?,
    var audio: String?
)  {
    var button: String? = null
    var buttonColor: Int? = null

    var isAutoplay: Boolean = true
    var hasImageShadow: Boolean = false
    var customInAppUrl: String? = null
    /**
     * Receives an onComplete callback to call with the audio URL, so the URL can be delivered
     * later.
     */
    var audioRetriver: ((onComplete: ((audioUrl: String) -> Unit)) -> Unit)? = null

    var hasRepeatButton: Boolean = true

    var buttonListener: View.OnClickListener? = null
}
