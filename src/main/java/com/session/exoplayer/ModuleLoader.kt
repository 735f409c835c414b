/*
 * Module entry point for video playback. On load it registers itself in Helpers as the
 * IExoPlayerHelper implementation, then acts as a factory for the full-screen player, list item
 * data and player views. playVideo starts VideoPlayerActivity with the URL as intent data.
 * createDataVideoPlayer turns a post file into DataVideoPlayer data and makes sure ListVisualizer
 * can build a UIVideoPlayerLazy view for that type. getFromCacheOrCreateVideoPlayer hands out a
 * pooled view from the activity's view cache when one is available.
 */
package com.session.exoplayer

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.annotation.Keep
import com.session.core.data.DataPosts
import com.session.core.interfaces.BaseUIVideoPlayer
import com.session.core.interfaces.DataVideoPlayer
import com.session.core.interfaces.IExoPlayerHelper
import com.session.core.interfaces.VideoQuality
import com.garraria.AbstractActivity
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.ListVisualizer

@Keep
internal class ModuleLoader : IModuleLoader(), IExoPlayerHelper
{
    override fun getName(): String = "ExoPlayer"

    // Any failure to parse or start the activity is only logged; the caller gets no signal.
    override fun playVideo(context: Context, url: String) {
        try {

            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        }
        catch (e: Throwable){ e.printStackTrace() }
    }

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.IExoPlayerHelper", this)
    }

    override fun createDataVideoPlayer(file: DataPosts.DataPostFile, duration: Double): DataVideoPlayer {
        // Register the view factory for video items once
        if (!ListVisualizer.IsRegistered(DataVideoPlayer::class.java))
            // The view factory is registered on the first call, so lists can render
            // DataVideoPlayer items only after this method has run once.
            ListVisualizer.Register(DataVideoPlayer::class.java) { UIVideoPlayerLazy(it) }
        // A missing src becomes an empty string and a null preview stays null. A placeholder color
        // that Color.parseColor rejects becomes null instead of throwing. The duration is passed
        // through unchanged as customAspect.
        return DataVideoPlayer(
        file.src ?: "",
        quality = VideoQuality.All,
        previewUrl = file.preview_src.let {
            // A null preview leaves previewUrl null instead of building an image URL.
            if (it == null) null else (it.createImageUrl(
                    ImageQualitySettings.ONE_TILE_NCA_PRESET))
         },
        previewBase64 = file.previewBase64,
        colorBg = file.placeholder_color?.let { try { Color.parseColor(it) } catch (e: Throwable) { null } },
        clickable = true,
        customAspect = duration
    )
    }

    override fun createVideoPlayer(context: Context): BaseUIVideoPlayer
        = UIVideoPlayerLazy(context)

    // The pool is a HashSet stored in activity.mapViewCache under UIVideoPlayerLazy's class and
    // created on first use. An arbitrary element is removed from it, so each pooled view goes to
    // one caller only. A context that is not an AbstractActivity, an empty pool, or an exception
    // during the lookup all lead to a new UIVideoPlayerLazy.
    override fun getFromCacheOrCreateVideoPlayer(context: Context): BaseUIVideoPlayer {
        var ret: Any? = null
        try {
            val activity = context as? AbstractActivity
            var pool: HashSet<Any>? = null
            if (activity != null) {
                pool = (activity.mapViewCache[UIVideoPlayerLazy::class.java] as? HashSet<Any>)
                if (pool == null) {
                    pool = HashSet()
                    activity.mapViewCache[UIVideoPlayerLazy::class.java] = pool
                }
            }
            if (pool != null) {
                val video = pool.elementAtOrNull(0)
                if (video != null) {
                    pool.remove(video)
                    ret = video
                }
            }
        }
        catch (e: Throwable) {

        }
        ret = (ret as UIVideoPlayerLazy?) ?: UIVideoPlayerLazy(context)
        return ret as UIVideoPlayerLazy
    }
}
