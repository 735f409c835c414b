package com.session.core.interfaces

/**
 * Which HLS rendition of a video to play: the postfix is appended to the video's url.
 */
enum class VideoQuality(val hlsPostfix: String) {
    All("/master.m3u8"),
    Square("/square.m3u8")
}
