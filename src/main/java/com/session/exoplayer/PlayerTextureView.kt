/*
 * Shows an ExoPlayer's video in a TextureView, sizing itself through an AspectRatioWrapper and
 * rotating the texture when rotation is reported as unapplied. Assigning player moves this view
 * and a single ComponentListener from the old player to the new one, on the main thread only. When
 * the player reports a new video size, the listener derives the display aspect ratio and updates
 * the wrapper, which requests layout. It also sets a rotation matrix on the texture. onMeasure
 * then lets the wrapper replace the measure specs, and the crop property selects the wrapper's
 * resize mode.
 */
package com.session.exoplayer

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.spherical.SingleTapListener
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.video.VideoListener
import com.session.core.utils.CropType

/**
 * A [TextureView] that displays the video of a [Player].
 */
class PlayerTextureView : TextureView {

    private val keepContentOnPlayerReset = false
    var player: ExoPlayer? = null
        set(player){
            // Both checks throw if the setter runs off the main thread or if the player's
            // application looper is not the main looper, since the listeners here touch the view
            // directly.
            Assertions.checkState(Looper.myLooper() == Looper.getMainLooper())
            Assertions.checkArgument(player == null || player.applicationLooper == Looper.getMainLooper())
            // Returning early for the same instance avoids registering the listener twice.
            if (this.player === player) {
                return
            }
            // Detaches every listener role and the texture from the previous player before the
            // field changes, so that player no longer renders into this view.
            this.player?.let{
                it.removeListener(componentListener)
                it.videoComponent?.let { videoComponent ->
                    videoComponent.removeVideoListener(componentListener)
                    videoComponent.clearVideoTextureView(this)
                }
                it.textComponent?.removeTextOutput(componentListener)
            }
            field = player
            // Runs after the field is assigned so it reads the new player's track groups.
            updateForCurrentTrackSelections(true)
            player?.let {
                it.videoComponent?.let { videoComponent ->
                    videoComponent.setVideoTextureView(this)
                    videoComponent.addVideoListener(componentListener)
                }
                it.textComponent?.addTextOutput(componentListener)
                it.addListener(componentListener)
            }


        }

    /**
     * Last unapplied rotation in degrees; a nonzero value means this view's layout listener is
     * registered.
     */
    private var textureViewRotation = 0

    private val aspectRationWrapper : AspectRatioWrapper

    var crop : CropType = CropType.Crop
        set(crop) {
            field = crop
            // Maps each CropType to the wrapper's numeric mode; for example, CropIf20PercentEmpty
            // becomes 20. The wrapper requests layout only if the mode differs.
            aspectRationWrapper.resizeMode = when(crop){
                CropType.Crop -> 4
                CropType.Fit -> 0
                CropType.CropIf10PercentEmpty ->  10
                CropType.CropIf20PercentEmpty ->  20
                CropType.CropIf30PercentEmpty ->  30
                CropType.FitHorizontal -> 1
            }


        }

    private val componentListener = ComponentListener()


    constructor(context: Context) : super(context)
    init {
        aspectRationWrapper = AspectRatioWrapper(this)
        // The crop property's initializer writes its backing field without running the setter, so
        // the wrapper is set to mode 4 here to match the default Crop.
        aspectRationWrapper.resizeMode = 4


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first call measures with the incoming specs. When the wrapper returns exact specs,
        // the second call replaces that size; otherwise it repeats the same measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val result = aspectRationWrapper.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMeasureSpec = result?.first ?: widthMeasureSpec
        val heightMeasureSpec = result?.second ?: heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)



    }


    private fun updateForCurrentTrackSelections(isNewPlayer: Boolean) {
        val player = player
        if (player != null && !player.currentTrackGroups.isEmpty) {
            if (isNewPlayer && !keepContentOnPlayerReset) {
                closeShutter()
            }
            closeShutter()
        } else {
            if (!keepContentOnPlayerReset) {
                closeShutter()
            }
        }

    }
    private fun closeShutter() {

    }

    private inner class ComponentListener : Player.EventListener,
        TextOutput, VideoListener, OnLayoutChangeListener, SingleTapListener, PlayerControlView.VisibilityListener {

        /**
         * Reused for every timeline lookup so onTracksChanged does not allocate a period each
         * time.
         */
        private val period = Timeline.Period()
        /**
         * Uid of the last period whose track groups were non-empty; it lets an empty track list
         * inside the same media item be ignored.
         */
        private var lastPeriodUidWithTracks: Any? = null

        // Player.EventListener implementation.
        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            val player = Assertions.checkNotNull(player)
            val timeline = player.currentTimeline
            if (timeline.isEmpty) {
                lastPeriodUidWithTracks = null
            } else if (!player.currentTrackGroups.isEmpty) {
                // Passing true asks the timeline to fill in the period's uid, which is otherwise
                // left unset.
                lastPeriodUidWithTracks =
                    timeline.getPeriod(
                        player.currentPeriodIndex, period, true
                    ).uid
            } else if (lastPeriodUidWithTracks != null) {
                // Becomes C.INDEX_UNSET when that period is no longer in the timeline; in that
                // case the stored uid is dropped below.
                val lastPeriodIndexWithTracks = timeline.getIndexOfPeriod(lastPeriodUidWithTracks!!)
                if (lastPeriodIndexWithTracks != C.INDEX_UNSET) {
                    val lastWindowIndexWithTracks =
                        timeline.getPeriod(lastPeriodIndexWithTracks, period).windowIndex
                    if (player.currentWindowIndex == lastWindowIndexWithTracks) {
                        // We're in the same media item. Do nothing.
                        return
                    }
                }
                lastPeriodUidWithTracks = null
            }
            updateForCurrentTrackSelections( false)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        }

        override fun onPlaybackStateChanged(state: Int) {
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onCues(cues: List<Cue>) {
        }

        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            // The display ratio includes the pixel aspect: 1920×1080 with a pixel ratio of 1 gives
            // 1.778, and a 90 degree rotation inverts it to 0.5625. A zero dimension yields 1.
            var videoAspectRatio =
                if (height == 0 || width == 0) 1f else width * pixelWidthHeightRatio / height


            // Try to apply rotation transformation when our surface is a TextureView.
            if ((unappliedRotationDegrees == 90) || (unappliedRotationDegrees == 270)) {
                // We will apply a rotation 90/270 degree to the output texture of the TextureView.
                // In this case, the output video's width and height will be swapped.
                videoAspectRatio = 1 / videoAspectRatio
            }
            // Removing before possibly re-adding keeps at most one registration of the layout
            // listener across repeated size changes.
            if (textureViewRotation != 0) {
                removeOnLayoutChangeListener(this)
            }
            textureViewRotation = unappliedRotationDegrees
            if (textureViewRotation != 0) {
                // The texture view's dimensions might change due to the rotation, so add a listener to
                // be notified of the updated size later.
                addOnLayoutChangeListener(this)
            }
            applyTextureViewRotation(this@PlayerTextureView, textureViewRotation)
            // Width is scaled by the pixel ratio so the crop modes see display proportions, and
            // zero sizes fall back to 1×1. Both are set before aspectRatio so the layout it
            // requests uses these values.
            aspectRationWrapper.videoWidth = if (height == 0 || width == 0) 1 else (width * pixelWidthHeightRatio).toInt()
            aspectRationWrapper.videoHeight = if (height == 0 || width == 0) 1 else height

            aspectRationWrapper.aspectRatio = videoAspectRatio

        }

        override fun onRenderedFirstFrame() {
        }

        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The rotation matrix depends on the view's width and height, so it is rebuilt
            // whenever layout changes them.
            applyTextureViewRotation(view as TextureView, textureViewRotation)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Returning false leaves the tap unconsumed.
            return false
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {}

        override fun onVisibilityChange(visibility: Int) {

        }

    }

    companion object {

        /**
         * Applies a texture rotation to a [TextureView].
         */
        private fun applyTextureViewRotation(textureView: TextureView, textureViewRotation: Int) {
            // Starts as the identity, so a zero rotation or a view with no size yet resets any
            // earlier transform when it is set below.
            val transformMatrix = Matrix()
            val textureViewWidth = textureView.width.toFloat()
            val textureViewHeight = textureView.height.toFloat()
            if (textureViewWidth != 0f && textureViewHeight != 0f && textureViewRotation != 0) {
                val pivotX = textureViewWidth / 2
                val pivotY = textureViewHeight / 2
                transformMatrix.postRotate(textureViewRotation.toFloat(), pivotX, pivotY)

                // After rotation, scale the rotated texture to fit the TextureView size.
                val originalTextureRect = RectF(0f, 0f, textureViewWidth, textureViewHeight)
                val rotatedTextureRect = RectF()
                transformMatrix.mapRect(rotatedTextureRect, originalTextureRect)
                // Rotating around the centre swaps the content's bounds; scaling by the view size
                // over the rotated size maps the content back to the view. Example: a 1000×500
                // view rotated 90 degrees has rotated bounds of 500×1000, giving scales of 2 and
                // 0.5.
                transformMatrix.postScale(
                    textureViewWidth / rotatedTextureRect.width(),
                    textureViewHeight / rotatedTextureRect.height(),
                    pivotX,
                    pivotY
                )
            }
            textureView.setTransform(transformMatrix)
        }
    }


}
