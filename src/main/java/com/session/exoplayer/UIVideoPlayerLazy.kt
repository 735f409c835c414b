/*
 * An inline video view that builds an ExoPlayer for its current DataVideoPlayer, plays it only
 * while more than half of it is visible, and hands finished players to a shared background
 * releaser. Data comes in through setFile or setData and is stored in dataVideo. The dataVideo
 * setter, attach and detach, and activity pause and resume all call setState. setState hashes its
 * inputs to skip repeated calls, tears the player down when any input is missing, and otherwise
 * builds an HLS player that falls back to a progressive source on a load error. For lazy data,
 * companion timestamps space player creation across all instances 500 ms apart, and
 * serviceCheckPlay polls every 100 ms to play or pause.
 */
package com.session.exoplayer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.click
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.invisible
import com.session.core.extensions.removeFirstOrNull
import com.session.core.extensions.sendReferal
import com.session.core.extensions.visible
import com.session.core.interfaces.BaseUIVideoPlayer
import com.session.core.interfaces.DataVideoPlayer
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.interfaces.VideoQuality
import com.session.core.interfaces.searchDynamicHeaderManager
import com.session.core.runUrl
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.ViewHelper
import com.garraria.AbstractActivity
import com.garraria.AnimationUtils
import com.garraria.AppFlags
import com.garraria.AppInfo
import com.garraria.ArgumentHasher
import com.garraria.RepeatingTask
import com.garraria.ThreadTransanction
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR

internal class UIVideoPlayerLazy(context: Context) : BaseUIVideoPlayer(context) {
	companion object {
		/**
		 * When true, an HLS load error swaps the player's source to a progressive stream of the
		 * bare url.
		 */
		private const val useProgressiveMediaSourceWhenError = true
		// Minimal delay between two lazy player initializations
		private const val initTimeout = 500L
		/**
		 * Shared by every instance: the earliest time the next lazy player may be built. Example:
		 * an init at t=1000 sets it to 1500; a lazy request at t=1200 then waits 300 ms and moves
		 * it to 2000.
		 */
		private var nextInitTimestamp = 0L
		/**
		 * Incremented in initPlayer and decremented in cleanPlayer across all instances; read only
		 * for logging.
		 */
		private var activePlayers = 0

		/**
		 * Created on first use and shared by every player built here.
		 */
		internal val bandwidthMeter by lazy { DefaultBandwidthMeter.Builder(BaseApp.current).build() }
		internal val mediaDataSourceFactory by lazy {
			DefaultDataSourceFactory(
				BaseApp.current,
				AppInfo.getUserAgent(), bandwidthMeter
			)
		}

		// Players are released one by one in the background
		private val listOfRelease = ArrayList<Player>()
		/**
		 * Releases at most one queued player per 1000 ms tick and stops itself once the queue is
		 * empty; releasePlease starts it again.
		 */
		private val serviceRelease = object : RepeatingTask() {
			override fun getTimeout(): Int = 1000
			override fun process() {
				val player = listOfRelease.removeFirstOrNull()
				if (player != null) {
					player.release()
					if (AppFlags.HLSVideo) {
						ThreadTransanction.AppLog.log("VideoTest", "release some player (${listOfRelease.size} left)")
					}
				}
				if (player == null) {
					stop()
				}
			}
		}

		/**
		 * Stops playback at once but defers release() to serviceRelease, so players dropped
		 * together are released one per second rather than all at once.
		 */
		internal fun releasePlease(player: Player) {
			player.stop()
			listOfRelease.add(player)
			if (serviceRelease.isStarted.not()) {
				serviceRelease.start(serviceRelease.timeout)
			}
		}
	}

	@SuppressLint("InflateParams")
	internal val mPlayerView = PlayerTextureView(context)
	override val uiPreview = VideoPreviewView(context)
	/**
	 * The cast fails if the view's context is not a BaseActivity; setState and the attach hooks
	 * depend on it.
	 */
	private val activity: BaseActivity get() = context as BaseActivity

	init {
		addView(mPlayerView, LPR.create().get())
		addView(uiPreview, LPR.create().get())
		// The position is saved before CoreStarter.Video opens the url, and the feed callback is
		// posted to run 300 ms later.
		click {
			dataVideo?.let { dataVideo ->
				updateStartPosition()
				val navShell = searchNavShell()
				val callbackOpenBeforePlayer = dataVideo.callbackOpenBeforePlayer
				if (navShell != null && callbackOpenBeforePlayer != null) {
					postDelayed({ callbackOpenBeforePlayer(navShell) }, 300L)
				}
				CoreStarter.Video(context, dataVideo.url)
			}
		}
	}

	/**
	 * Registered on attach and removed on detach; pause and resume re-run setState, which tears
	 * the player down while the activity is paused and rebuilds it on resume.
	 */
	private val activityHandler = object : AbstractActivity.ActivityHandler {
		override fun onPause() {
			setState("onPause")
		}
		override fun onResume() {
			setState("onResume")
		}
		override fun onDestroy() {}
		override fun onStart() {}
		override fun onStop() {}
		override fun isBlockBack(): Boolean {
			return false
		}
	}

	/**
	 * Unhooks the player from the view and the listener before queueing its release, so later
	 * events from it are not handled here, then shows the preview again over the empty texture.
	 */
	private fun cleanPlayer() {
		mPlayerView.player?.let { player ->
			mPlayerView.player = null
			player.removeListener(playerListener)
			releasePlease(player)
			activePlayers--
			if (AppFlags.HLSVideo) {
				ThreadTransanction.AppLog.log(tagName, "$viewId activePlayers -- $activePlayers")
			}
		}
		uiPreview.clearAnimation()
		uiPreview.visibility = View.VISIBLE
	}

	/**
	 * Stores the position in VideoPlayerActivity.mapPositions keyed by url, or removes the entry
	 * when playback sits exactly at the end, so a finished video has no saved position.
	 */
	private fun updateStartPosition() {
		val player = mPlayerView.player ?: return
		val dataVideo = dataVideo ?: return
		val url = dataVideo.url
		if (url != null) {
			if (player.contentDuration != player.contentPosition) {
				VideoPlayerActivity.mapPositions[url] = player.contentPosition
			} else {
				VideoPlayerActivity.mapPositions.remove(url)
			}
		}
	}

	internal inner class PlayerListener : Player.EventListener {
		/**
		 * On the first ready state the preview fades out over 300 ms, and the visibility check
		 * runs now instead of at serviceCheckPlay's next tick.
		 */
		override fun onPlaybackStateChanged(state: Int) {
			if (state == Player.STATE_READY) {
				if (uiPreview.visibility == View.VISIBLE) {
					AnimationUtils.fadeout(uiPreview, 300)
				}
				if (serviceCheckPlay.isStarted) {
					serviceCheckPlay.process()
				}
			}
		}
	}

	internal val playerListener = PlayerListener()

	/**
	 * Every assignment, null included, re-runs setState; null also disables clicks and clears the
	 * preview.
	 */
	override var dataVideo: DataVideoPlayer? = null
		set(args) {
			field = args
			if (args != null) {
				isClickable = args.clickable
				uiPreview.setData(args)
			} else {
				if (AppFlags.HLSVideo) {
					ThreadTransanction.AppLog.log(tagName, "$viewId clean")
				}
				isClickable = false
				uiPreview.clean()
			}
			setState("data")
		}

	internal var isAttached = false
	private var lastAsyncOperationHash: Int? = null
	/**
	 * Hash of the inputs from the last setState call; delayed callbacks compare against it to
	 * detect changes made in the meantime.
	 */
	private var lastHash: Int? = null
	/**
	 * Data hash the current player was built for; reset to null on teardown, so the next valid
	 * state always builds a fresh player.
	 */
	private var lastDataHash: Int? = null

	private fun setState(source: String) {
		val dataVideo = dataVideo
		val dataVideoHash = dataVideo?.hashCode()
		val isCurrentActivity = isAttached
		val isResumedActivity = activity.isResumedActivity
		// A change in any of the three inputs yields a new hash; identical inputs return early
		// below without work.
		val hash = ArgumentHasher.Get(arrayOf<Any?>(isCurrentActivity, isResumedActivity, dataVideoHash))
		if (AppFlags.HLSVideo) {
			ThreadTransanction.AppLog.log(tagName, "$viewId state: $source $hash = $dataVideoHash + $isCurrentActivity + $isResumedActivity")
		}
		if (lastHash == hash) {
			return
		}
		lastHash = hash
		// The position is saved before cleanPlayer because cleanPlayer drops the player reference
		// that updateStartPosition reads.
		if (dataVideo == null ||
			isCurrentActivity.not() ||
			isResumedActivity.not()
		) {
			lastDataHash = null
			lastAsyncOperationHash = null
			updateStartPosition()
			cleanPlayer()
			mPlayerView.invisible()
			serviceCheckPlay.stop()
			return
		}
		// Keeps the existing player when it was built for the same data; otherwise the old one is
		// cleared before a new one is built.
		if (lastDataHash == dataVideoHash) {
			return
		} else {
			lastDataHash = dataVideoHash
			cleanPlayer()
		}

		val url = dataVideo.url
		// An empty url leaves the view hidden with no player, and because lastDataHash is already
		// set, the same data will not retry.
		if (url.isEmpty()) {
			mPlayerView.invisible()
			return
		}

		fun initPlayer() {
			// The HLS request gets the quality postfix, while the fallback uses the bare url.
			val play_url = url + dataVideo.quality.hlsPostfix
			val player = SimpleExoPlayer.Builder(context).build()
			val hls = HlsMediaSource.Factory(mediaDataSourceFactory)
				.setAllowChunklessPreparation(true)
				.createMediaSource(MediaItem.Builder().setUri(play_url).build())

			val handler = android.os.Handler(android.os.Looper.getMainLooper())
			// Falls back to a progressive source when the HLS stream fails to load
			val eventListener = object : MediaSourceEventListener {
				override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: java.io.IOException, wasCanceled: Boolean) {
					// Comparing with mPlayerView.player ignores errors from a player that has
					// since been cleaned up or replaced.
					if (useProgressiveMediaSourceWhenError && player == mPlayerView.player) {
						val videoSource =
							ProgressiveMediaSource.Factory(mediaDataSourceFactory)
								.createMediaSource(MediaItem.Builder().setUri(url).build())
						videoSource.addEventListener(handler, object : MediaSourceEventListener {
							override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: java.io.IOException, wasCanceled: Boolean) {
								if (player == mPlayerView.player) {
									// If the progressive fallback also fails, only the play icon
									// is shown, with no further retry.
									uiPreview.showPlayIcon()
								}
							}
						})
						player.setMediaSource(videoSource, true)
						player.prepare()
					}
				}
			}
			// The player starts paused; serviceCheckPlay decides when to play based on visibility.
			player.playWhenReady = false
			player.repeatMode = Player.REPEAT_MODE_ALL
			if (dataVideo.hasAudio.not()) {
				player.volume = 0f
			}
			player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
			player.setMediaSource(hls, true)
			player.prepare()
			// The handler is on the main looper, so the fallback callbacks run on the UI thread,
			// where they read mPlayerView and touch uiPreview.
			hls.addEventListener(handler, eventListener)

			player.addListener(playerListener)
			mPlayerView.crop = dataVideo.cropVideo
			mPlayerView.player = player
			activePlayers++
			if (AppFlags.HLSVideo) {
				ThreadTransanction.AppLog.log(tagName, "$viewId activePlayers ++ $activePlayers")
			}
			serviceCheckPlay.start()
		}

		val currentTimestamp = getCurrentTime()
		// Lazy data waits while the shared window is still open. Example: nextInitTimestamp 2000
		// at now 1200 hides the view, posts the init after 800 ms and moves the window to 2500.
		// Non-lazy data, or an expired window, builds now and sets the window to now plus 500.
		if (dataVideo.lazy && nextInitTimestamp - currentTimestamp > 0) {
			mPlayerView.invisible()
			@Suppress("DEPRECATION")
			postDelayed({
				// The deferred init runs only if no state change happened since it was scheduled
				// and no player exists yet.
				if (lastHash == hash) {
					if (mPlayerView.player == null) {
						mPlayerView.visible()
						initPlayer()
					}
				}
			}, nextInitTimestamp - currentTimestamp)
			nextInitTimestamp += initTimeout
		} else {
			mPlayerView.visible()
			initPlayer()

			nextInitTimestamp = currentTimestamp + initTimeout
		}
	}

	internal var dynamicHeaderManager: IDynamicHeaderManager? = null
	internal var screen: BaseScreen? = null

	// Plays the video while more than half of it is visible below the dynamic header
	internal val serviceCheckPlay = object : RepeatingTask() {
		val tempRectView = Rect()
		val tempRectScreen = Rect()
		override fun getTimeout(): Int = 100
		override fun process() {
			val player = mPlayerView.player ?: return
			// Uses the enclosing BaseScreen's bounds, or the root view when there is none.
			val screen = screen ?: rootView ?: return
			if (player.playbackState != Player.STATE_READY) return
			if (isAttached.not()) return
			val size = measuredWidth * measuredHeight
			// Guards the division below for a view not yet measured.
			if (size == 0) return

			// An off-screen view gets an empty rect, giving 0 percent and a pause.
			if (!getGlobalVisibleRect(tempRectView)) tempRectView.setEmpty()
			screen.getGlobalVisibleRect(tempRectScreen)

			// The visible top is clipped to the screen top plus the header's bottom, so area
			// hidden under the header does not count.
			val headerHeight = dynamicHeaderManager?.calcBottom() ?: 0

			tempRectView.set(
				tempRectView.left,
				tempRectView.top.coerceAtLeast(tempRectScreen.top + headerHeight),
				tempRectView.right,
				tempRectView.bottom
			)

			// Example: a 1000x500 view with 1000x300 left visible gives 0.6 and plays; 1000x250
			// gives exactly 0.5, which is not above the threshold, so it pauses.
			val percent = (tempRectView.width() * tempRectView.height()).toFloat() / size.toFloat()

			if (percent > 0.5f) {
				if (player.isPlaying.not()) {
					player.play()
				}
			} else {
				if (player.isPlaying) {
					player.pause()
				}
			}
		}
	}

	override fun dispatchDraw(canvas: Canvas) {
		super.dispatchDraw(canvas)
		overlayDrawer?.invoke(canvas)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// The screen and header manager are looked up once per attach and read by serviceCheckPlay
		// on every tick.
		screen = ViewHelper.SearchParent(BaseScreen::class.java, this)
		dynamicHeaderManager = screen?.searchDynamicHeaderManager()
		AbstractActivity.AddHandler(activity, activityHandler)
		isAttached = true
		setState("onAttachedToWindow")
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		screen = null
		dynamicHeaderManager = null
		AbstractActivity.RemoveHandler(activity, activityHandler)
		isAttached = false
		val hash = lastHash
		if (AppFlags.HLSVideo) {
			ThreadTransanction.AppLog.log(tagName, "$viewId view onDetachedFromWindow")
		}
		// After 100 ms, setState runs again only if lastHash is unchanged. A quick reattach
		// restores isAttached, so the inputs hash the same and the player survives; a real detach
		// hashes differently and tears it down.
		mPlayerView.player?.pause()
		Delayed.Run(100) {
			if (hash == lastHash) {
				setState("onDetachedFromWindow")
			}
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		super.onLayout(changed, l, t, r, b)
		// Centres the texture view, which may be measured differently from this view. Example:
		// height 400 with a texture of 500 gives an offset of -50.
		mPlayerView.offsetTopAndBottom((b - t - mPlayerView.measuredHeight) / 2)
		mPlayerView.offsetLeftAndRight((r - l - mPlayerView.measuredWidth) / 2)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		var currentHeightMeasureSpec = heightMeasureSpec
		// With customAspect, the height spec becomes width times aspect. Example: width 1080 with
		// aspect 0.5625 gives height 607.
		dataVideo?.let { dataVideo ->
			dataVideo.customAspect?.let { aspect ->
				currentHeightMeasureSpec = (getMeasureSize(widthMeasureSpec) * aspect.toDouble()).toInt().getMeasureSpec()
			}
		}
		super.onMeasure(widthMeasureSpec, currentHeightMeasureSpec)
	}

	override fun setFile(post: DataPost, data: DataPosts.DataPostFile, location: ItemAttachLocation, aspectRatio: Double) {
		dataVideo = DataVideoPlayer(
			url = data.src.orEmpty(),
			quality = VideoQuality.All,
			previewUrl = data.preview_src?.let { previewUrl ->
				previewUrl.createImageUrl(ImageQualitySettings.ONE_TILE_NCA_PRESET)
			},
			callbackOpenBeforePlayer = if (location.isFeed) {
				{ navShell: UINavShell ->
					post.order?.member_id?.let { memberId ->
						sendReferal(memberId)
					}
					runUrl("/post/${post.id}", navShell)
				}
			} else {
				null
			},
			previewBase64 = data.previewBase64,
			colorBg = data.placeholder_color?.let { placeholderColor ->
				try {
					Color.parseColor(placeholderColor)
				} catch (ignored: Throwable) {
					null
				}
			},
			customAspect = aspectRatio
		)
	}

	override fun addDescription(description: CharSequence) {
	}

	override fun setData(dataInlineVideo: DataVideoPlayer) {
		dataVideo = dataInlineVideo
	}

	@Suppress("EmptyMethod")
	override fun clean() {
	}
}
