package com.session.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.session.core.drawable.DrawerPlayButton
import com.session.core.utils.Player
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import kotlin.math.min

/**
 * Round play/pause button of the audio screen. Its icon follows the Player's events. A tap pauses
 * a playing track and resumes a loaded one; with nothing loaded it hands the start to callback,
 * which knows (or first fetches) the source.
 */
class UICirclePlay(context: Context) : EventsUtils.BindedRelativeLayout(context) {
    var callback: (() -> Unit)? = null

    private val drawer = DrawerPlayButton()
    private val progress = View(context)
    private val paint = Paint().apply {
        isAntiAlias = true
        color = 0x33FFFFFF
    }

    init {
        setWillNotDraw(false)
        drawer.radius_cons = 0.25f
        drawer.round_pause = RealSizes.f3
        drawer.alpha_pause = 255f

        addView(progress, LPR.create().get())
        SpinnerDrawable.Set(progress, -1, RealSizes.d2)
        progress.visibility = INVISIBLE

        setOnClickListener {
            // Taps are ignored while the player is preparing, so a start is not issued twice.
            if (Player.IsPreparing()) return@setOnClickListener
            if (Player.IsPlaying())
                Player.Pause()
            else if (Player.IsLoad())
                Player.Resume()
            else
                callback?.invoke()
        }
    }

    private fun setupState() {
        if (Player.IsPreparing() || Player.IsPlaying())
            drawer.play()
        else
            drawer.stop()
        progress.visibility = if (Player.IsPreparing()) VISIBLE else INVISIBLE
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupState()
    }

    // Height follows the width, but never exceeds what the parent allows.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        var h = RealSizes.d80
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            h = min(h, MeasureSpec.getSize(heightMeasureSpec))
        val size = min(w, h)
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        val size = min(measuredWidth, measuredHeight)
        canvas.drawCircle(measuredWidth / 2f, measuredHeight / 2f, size / 2f, paint)
        super.onDraw(canvas)
        // The drawer works in a square centred in the view.
        val rect = Paints.Rect
        val left = (measuredWidth - size) / 2
        val top = (measuredHeight - size) / 2
        rect.set(left, top, left + size, top + size)
        drawer.draw(rect, canvas)
        // Keeps redrawing while the drawer animates between play and pause.
        if (drawer.needInvalidate()) invalidate()
    }

    override fun handle(event: Int?, param: Any?) {
        if (event == Player.EVENT_PAUSE
            || event == Player.EVENT_PLAY
            || event == Player.EVENT_PREPARING
            || event == Player.EVENT_CLOSE
            || event == Player.EVENT_ERROR)
            setupState()
    }
}
