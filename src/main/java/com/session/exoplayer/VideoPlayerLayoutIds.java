/*
 * Exposes the generated video player layout id as a public constant.
 */
package com.session.exoplayer;

public final class VideoPlayerLayoutIds {
    public static final int activity_video_player = R.layout.activity_video_player;
}
