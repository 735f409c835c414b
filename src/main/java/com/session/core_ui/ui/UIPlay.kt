/*
 * Round play/pause button bound to one url or file that drives the shared Player. A click pauses,
 * resumes or starts playback according to Player's state for that source. handle takes player
 * events for the same source, shows a spinner while it prepares, and calls setup, which re-runs
 * setFile or setData to move the drawer into play or stop. onDraw paints an optional filled or
 * stroked circle and then the DrawerPlayButton, redrawing for as long as the drawer animates.
 * setup also runs on attach so that a reattached view picks up the current state.
 */
package com.session.core_ui.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.session.core.drawable.DrawerPlayButton
import com.session.core.interfaces.IUIPlay
import com.session.core.utils.OnSafeClickListener
import com.session.core.utils.Player
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import java.io.File

class UIPlay(context: Context) : IUIPlay(context) {
	private var paint = CirclePaint()
	private var drawer: DrawerPlayButton
	private var url: String? = null
	private var fileObj: File? = null
	private var hasBackground = true

	/**
	 * When true, a null url or file hides the view with GONE; when false, visibility is left
	 * unchanged.
	 */
	override var canGone = true

	private var progress: View

	init {
		setWillNotDraw(false)
		drawer = DrawerPlayButton()
		drawer.radius_cons = 0.25f
		drawer.round_pause = RealSizes.f3
		drawer.alpha_pause = 255f
		progress = View(context)
		addView(progress, LPR.create().get())
		// Spinner overlay stays hidden until a preparing event arrives for this source.
		SpinnerDrawable.Set(progress, -1, RealSizes.d2)
		progress.visibility = INVISIBLE

		setOnClickListener(object : OnSafeClickListener() {
			override fun onSafeClick(view: View) {
				if (this@UIPlay.url == null) return
				// Clicks are ignored while the source is preparing, which avoids a second start.
				if (Player.IsPreparing(this@UIPlay.url)) return

				// Checks run in order: playing pauses, loaded resumes, otherwise a fresh start
				// that prefers the file.
				if (Player.IsPlaying(this@UIPlay.url))
					Player.Pause()
				else if (Player.IsLoad(this@UIPlay.url))
					Player.Resume()
				else if (fileObj != null)
					Player.Start(fileObj)
				else
					Player.Start(this@UIPlay.url)
			}
		})
	}

	private fun setup() {
		if (this.url == null) return

		// fileObj is non-null only after setFile, because setData clears it, so this picks the
		// call that set the source.
		if (fileObj != null)
			setFile(fileObj)
		else
			setData(url)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		setup()
	}

	override fun onDraw(canvas: Canvas) {
		if (hasBackground) {
			if (paint.style == Paint.Style.STROKE) {
				// measuredWidth serves as the diameter because onMeasure keeps the view square.
				val r2 = measuredWidth / 2
				// The radius is reduced by half the stroke so the ring stays inside the bounds: a
				// width of 40 with a stroke of 4 draws radius 18.
				canvas.drawCircle(r2.toFloat(), r2.toFloat(), r2.toFloat() - paint.strokeWidth / 2f, paint)
			} else {
				val r2 = measuredWidth / 2
				canvas.drawCircle(r2.toFloat(), r2.toFloat(), r2.toFloat(), paint)
			}
		}
		super.onDraw(canvas)
		val rect = Paints.Rect
		rect.set(0, 0, measuredWidth, measuredHeight)
		drawer.draw(rect, canvas)
		// The view keeps requesting frames while the drawer animates.
		if (drawer.needInvalidate()) invalidate()
	}

	// Keeps the view square: height follows the width
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY))
	}

	override fun setCircleColor(color: Int) {
		paint.color = color
	}

	override fun setData(url: String?) {
		this.url = url
		// Clearing the file makes setup treat the source as a url.
		fileObj = null
		if (url == null) {
			if (canGone) visibility = GONE
			return
		}
		visibility = VISIBLE
		if (Player.IsPreparing(url) || Player.IsPlaying(url))
			drawer.play()
		else
			drawer.stop()
		invalidate()
	}

	override fun setFile(file: File?) {
		// The file path becomes the url, so Player checks and event data are matched by path.
		this.url = file?.path
		this.fileObj = file
		if (file == null) {
			if (canGone) visibility = GONE
			return
		}
		visibility = VISIBLE
		if (Player.IsPreparing(url) || Player.IsPlaying(url))
			drawer.play()
		else
			drawer.stop()
		invalidate()
	}

	override fun setStrokeCircle(width: Float) {
		paint.strokeWidth = width
		// From here on the background is drawn as a ring instead of a filled disc.
		paint.style = Paint.Style.STROKE
	}

	override fun setupItemResultDrawer() {
		drawer.has_glow = false
		drawer.round_play = RealSizes.f1
		drawer.round_pause = RealSizes.f1
		drawer.alpha_pause = 255f
		drawer.alpha_path = 255
		drawer.radius_cons = 0.28f
	}

	override fun setupNoGlowDrawer() {
		drawer.has_glow = false
	}

	override fun handle(event: Int?, data: Any?) {
		if (this.url == null) return
		// Any other event is ignored.
		if (event == Player.EVENT_PAUSE
		  || event == Player.EVENT_PLAY
		  || event == Player.EVENT_PREPARING
		  || event == Player.EVENT_CLOSE
		  || event == Player.EVENT_ERROR) {
			// Events carrying a different source are ignored; data is compared with the url, or
			// with the path for files.
			if (data == this.url) {
				if (event == Player.EVENT_PREPARING)
					progress.visibility = View.VISIBLE
				else
					progress.visibility = View.INVISIBLE

				setup()
			}
		}
	}
}
