/*
 * Describes a video to show: url, quality, preview source and crop, background colour, aspect,
 * playback flags and an optional callback taking the UINavShell. getId hashes a fixed name with
 * url alone, so it stays the same when other options change, while getModifyId reuses hashCode.
 */
package com.session.core.interfaces

import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CropType
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest

class DataVideoPlayer(
    val url: String,
    val quality: VideoQuality = VideoQuality.All,
    val previewUrl: String? = null,
    val cropPreview: CropType = CropType.Crop,
    val previewBase64: String? = null,
    val colorBg: Int? = null,
    val clickable: Boolean = false,
    val callbackOpenBeforePlayer: ((UINavShell) -> Unit)? = null,
    val hasPlayIconAfterError: Boolean = true,
    val customAspect: Double? = null,
    val lazy: Boolean = true,
    val cropVideo: CropType = CropType.Crop,
    val hasAudio: Boolean = false,
    val animatedPreview: Boolean = false
) : IListRequest.IdentifiedItem {
    /**
     * Equality rests on hash codes alone: a null other is unequal, and any object with a matching
     * hashCode is equal.
     */
    override fun equals(other: Any?): Boolean {
        val k = hashCode()
        return other != null && k == other.hashCode()
    }

    override fun getId(): Int {
        return ArgumentHasher.Get("DataVideoPlayer", url)
    }

    override fun getModifyId(): Int
        = hashCode()

    /**
     * Hashes every constructor value except callbackOpenBeforePlayer, so two players differing
     * only in that callback count as equal.
     */
    override fun hashCode(): Int {
        return ArgumentHasher.Get(
            url,
            quality,
            previewUrl,
            previewBase64,
            colorBg,
            clickable,
            hasPlayIconAfterError,
            customAspect,
            lazy,
            cropPreview,
            cropVideo,
            hasAudio,
            animatedPreview
        )
    }
}
