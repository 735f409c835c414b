package com.session.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.media.audiofx.Visualizer
import com.session.core.utils.Player
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RealSizes
import kotlin.math.log10

/**
 * Bars over the audio screen's play row, drawn from the FFT of the playing track's audio session.
 * Capture starts on the Player's play event and stops on pause, close, error or detach; with no
 * capture the bars rest at their minimum height.
 */
class UIAudioVisualizer(context: Context) : EventsUtils.BindedRelativeLayout(context) {
    private var visualizer: Visualizer? = null
    private var session = -1
    private val values = IntArray(COLUMNS)

    private val paint = Paint().apply {
        isAntiAlias = true
        color = 0xAAFFFFFF.toInt()
    }
    private val rect = RectF()

    init {
        setWillNotDraw(false)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Columns split the width evenly; each bar grows up and down from the vertical middle.
        // For example, 100 px with 8 columns gives 12.5 px columns with 3 px gaps on each side.
        val w = measuredWidth / COLUMNS.toFloat()
        val h = measuredHeight / 2f
        val pad = w / 4f
        for (i in 0 until COLUMNS) {
            // 50 dB fills the half height.
            var h1 = values[i] * h / 50f
            if (h1 < RealSizes.f2) h1 = RealSizes.f2
            if (h1 > h) h1 = h
            rect.set(w * i + pad, h - h1, w * (i + 1) - pad, h + h1)
            canvas.drawRoundRect(rect, pad, pad, paint)
        }
    }

    private fun show(sessionId: Int) {
        // A capture already on the same session is kept.
        if (visualizer != null && session == sessionId) return
        hide()
        if (sessionId <= 0) return
        try {
            val v = Visualizer(sessionId)
            v.setCaptureSize(Visualizer.getCaptureSizeRange()[1])
            v.setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                override fun onWaveFormDataCapture(visualizer: Visualizer?, bytes: ByteArray?, samplingRate: Int) {}

                override fun onFftDataCapture(visualizer: Visualizer?, bytes: ByteArray?, samplingRate: Int) {
                    if (bytes == null) return
                    // FFT bins come as (real, imaginary) byte pairs; one bin per column is
                    // sampled, spread over the lower half of the spectrum.
                    val step = bytes.size / (COLUMNS * 4)
                    for (j in 0 until COLUMNS) {
                        val k = 2 * (j * step + 1)
                        if (k + 1 >= bytes.size) break
                        val re = bytes[k].toFloat()
                        val im = bytes[k + 1].toFloat()
                        val magnitude = re * re + im * im
                        values[j] = if (magnitude > 0) (10 * log10(magnitude)).toInt() else 0
                    }
                    postInvalidate()
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true)
            v.setEnabled(true)
            visualizer = v
            session = sessionId
        } catch (e: Exception) {
            // Capture needs the audio effect and the record permission; without them the bars
            // just stay at rest.
            Logger.send("UIAudioVisualizer", e)
            visualizer = null
            session = -1
        }
    }

    private fun hide() {
        visualizer?.let {
            try {
                it.setEnabled(false)
                it.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        visualizer = null
        session = -1
        values.fill(0)
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Player.IsPlaying())
            Player.MP()?.let { show(it.audioSessionId) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hide()
    }

    override fun handle(event: Int?, param: Any?) {
        if (event == Player.EVENT_PLAY) {
            Player.MP()?.let { show(it.audioSessionId) }
        } else if (event == Player.EVENT_PAUSE || event == Player.EVENT_CLOSE || event == Player.EVENT_ERROR) {
            hide()
        }
    }

    companion object {
        private const val COLUMNS = 8
    }
}
