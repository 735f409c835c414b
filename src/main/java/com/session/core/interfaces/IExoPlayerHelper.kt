/*
 * Contract for creating, caching and playing video players, and for wrapping a post file with an
 * aspect ratio into a DataVideoPlayer.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.data.DataPosts

interface IExoPlayerHelper {
    fun createVideoPlayer(context: Context): BaseUIVideoPlayer
    fun playVideo(context: Context, url: String)
    fun getFromCacheOrCreateVideoPlayer(context: Context): BaseUIVideoPlayer

    fun createDataVideoPlayer(file: DataPosts.DataPostFile, playableAspectRatio: Double): DataVideoPlayer
}
