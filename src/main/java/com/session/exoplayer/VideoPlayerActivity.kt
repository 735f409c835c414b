/*
 * Full-screen activity that plays the video whose URL arrives as the intent data. It first tries
 * the URL as an HLS stream and falls back to progressive playback when an HLS load fails. The
 * player is created in initializePlayer and released in releasePlayer at lifecycle points chosen
 * by API level. releasePlayer and onSaveInstanceState copy the player's window, position and
 * play-when-ready flag into fields; onCreate restores these from the bundle and initializePlayer
 * seeks to them. The shared mapPositions map lets other code supply a one-time start position for
 * a URL, which takes precedence over the saved position.
 */
package com.session.exoplayer

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.FrameLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util
import com.session.core.activity.BaseActivity
import com.session.core.interfaces.VideoQuality
import java.io.IOException
import com.garraria.AppInfo

internal class VideoPlayerActivity : BaseActivity(){

    companion object {
        /**
         * Bundle keys written in onSaveInstanceState and read back in onCreate.
         */
        private const val KEY_WINDOW               = "window"
        private const val KEY_POSITION             = "position"
        private const val KEY_PLAY_WHEN_READY      = "play_when_ready"
        /**
         * Start positions in milliseconds, keyed by the intent URL as given, before any HLS
         * postfix is appended. Each entry is removed when used, so it applies to one playback
         * only.
         */
        internal val mapPositions = HashMap<String, Long>()
    }

    private lateinit var mPlayerView: PlayerView

    /**
     * The player is non-null only between initializePlayer and releasePlayer.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Carries the play/pause choice across release and re-creation. It starts from playWhenReady,
     * is updated from the player on release, and is applied at the next initialization.
     */
    private var shouldAutoPlay = false

    private lateinit var bandwidthMeter: BandwidthMeter
    private lateinit var mediaDataSourceFactory: DataSource.Factory

    private var currentWindow: Int = 0
    private var playbackPosition: Long = 0
    private var playWhenReady: Boolean = false

    private lateinit var ivHideControllerButton: FrameLayout

    /**
     * Empty override, so BaseActivity's setupTranscludentBars behaviour does not run for this
     * activity.
     */
    override fun setupTranscludentBars() { }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is set, hence this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(VideoPlayerLayoutIds.activity_video_player)

        mPlayerView = findViewById(ExoPlayerViewIds.player_view)!!

        mPlayerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        // On a fresh start, playback begins automatically at position 0 of window 0.
        if (savedInstanceState == null) {
            playWhenReady = true
            currentWindow = 0
            playbackPosition = 0
        } else {
            playWhenReady = savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY)
            currentWindow = savedInstanceState.getInt(KEY_WINDOW)
            playbackPosition = savedInstanceState.getLong(KEY_POSITION)
        }
        shouldAutoPlay = playWhenReady
        bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        // The bandwidth meter is also passed as the transfer listener, so data transferred by
        // these sources feeds its bandwidth estimate.
        mediaDataSourceFactory = DefaultDataSourceFactory(this, AppInfo.getUserAgent(), bandwidthMeter as TransferListener)

        // Its click handler is attached in initializePlayer, each time a player is created.
        ivHideControllerButton = findViewById(ExoPlayerViewIds.exo_controller)!!
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onDestroy() {
        try {
            // Portrait orientation is requested on the way out; any exception from this request is
            // ignored.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        catch (e: Exception) { }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Above API 23 the player lives from onStart to onStop, so it keeps playing while visible
        // but not focused, for example in multi-window. On older versions it lives from onResume
        // to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // On newer versions this also creates a player if none exists when the activity resumes.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The latest position is captured first. If the player is already released, the fields
        // saved by releasePlayer are written instead.
        updateStartPosition()
        outState.putBoolean(KEY_PLAY_WHEN_READY, playWhenReady)
        outState.putInt(KEY_WINDOW, currentWindow)
        outState.putLong(KEY_POSITION, playbackPosition)
        super.onSaveInstanceState(outState)
    }

    private fun initializePlayer(){
        // Throws if the activity is started without data; playVideo always sets it.
        val uri = intent.data!!

        val url = uri.toString()
        // A URL without "m3u8" anywhere in it gets VideoQuality.All.hlsPostfix appended; a URL
        // that contains it is used unchanged.
        val fixedUrl = if (!url.contains("m3u8")) url + VideoQuality.All.hlsPostfix else url

        mPlayerView.requestFocus()
        mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        val player = SimpleExoPlayer.Builder(this).build()
        this.player = player
        mPlayerView.player = player
        player.playWhenReady = shouldAutoPlay

        var key = false
        // A position handed in through mapPositions wins over the saved one and is removed so it
        // is not reused.
        val seek = mapPositions[url]
        if (seek != null) {
            mapPositions.remove(url)
            player.seekTo(currentWindow, seek)
            key = true
        } else if (currentWindow != C.INDEX_UNSET) {
            player.seekTo(currentWindow, playbackPosition)
            key = true
        }

        // True whenever a seek was done above. It is passed negated as resetPosition, so
        // setMediaSource keeps the seek instead of starting from 0.
        val streamService = if (key) true else false

        val mediaSource: HlsMediaSource = HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.Builder().setUri(fixedUrl).build())
        // Source events are delivered on the main looper, the same thread that uses the player.
        val handler = Handler(
                Looper.getMainLooper())
        mediaSource.addEventListener(handler, object : MediaSourceEventListener {
            override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) { }

            // If the HLS stream cannot be loaded, play the original url as a progressive source
            override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {

                // On a load error the HLS source is replaced by a progressive source for the
                // original URL, without the postfix, using the same data source factory.
                // resetPosition follows the same rule as the first setMediaSource call.
                val dataSourceFactory: DataSource.Factory = this@VideoPlayerActivity.mediaDataSourceFactory
                val mediaSourceFactory: ProgressiveMediaSource.Factory = ProgressiveMediaSource.Factory(dataSourceFactory)

                player.setMediaSource(mediaSourceFactory.createMediaSource(MediaItem.Builder().setUri(url).build()), !streamService)
                player.prepare()
            }

            override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) { }
            override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) { }
            override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: MediaLoadData) { }
            override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData) { }
        })

        // The source must be set before prepare starts loading it.
        player.setMediaSource(mediaSource, !streamService)
        player.prepare()

        // Tapping the exo_controller view hides the playback controls.
        ivHideControllerButton.setOnClickListener({
            mPlayerView.hideController()
        })
    }

    /**
     * State is saved before release, and shouldAutoPlay keeps the user's play/pause choice for the
     * next initializePlayer.
     */
    private fun releasePlayer() {
        if (player != null) {
            updateStartPosition()
            shouldAutoPlay = player!!.playWhenReady
            player!!.release()
            player = null
        }
    }

    /**
     * Does nothing without a player, so the fields keep the values saved at the last release or
     * restore.
     */
    private fun updateStartPosition() {
        if (player != null) {
            playbackPosition =  player!!.currentPosition
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
        }
    }
}
