/*
 * Renders a background drawable and a progress drawable onto a SurfaceView from a dedicated thread
 * at up to about 50 frames per second. surfaceCreated starts a DrawThread and surfaceDestroyed
 * stops and joins it, so the thread runs only while a surface exists. Both the thread and the
 * normal view draw pass go through drawProgress. The view starts almost transparent and turns
 * fully opaque after its first drawn frame.
 */
package com.session.sessia_progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.SurfaceHolder
import android.view.SurfaceView

class ProgressSurfaceView(
    context: Context,
    private val backgroundDrawable: Drawable,
    private val drawable: Drawable
) : SurfaceView(context), SurfaceHolder.Callback {

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawProgress(canvas)
    }

    init {
        holder.setFormat(PixelFormat.RGBA_8888)
        holder.addCallback(this)
        // Nearly invisible until drawProgress first runs and posts the change to 1.
        alpha = 0.01f

    }

    fun drawProgress(canvas: Canvas) {
        // Resizes the progress drawable only when its width differs from the view's, which
        // triggers that drawable's own sizing in onBoundsChange.
        if (drawable.bounds.width() != measuredWidth) {
            drawable.setBounds(0, 0, measuredWidth, measuredHeight)
        }
        canvas.save()
        // Centers the background over the progress drawable; a 200-wide drawable with a 120-wide
        // background shifts it right by 40.
        canvas.translate(
            (drawable.bounds.width() - backgroundDrawable.bounds.width()) / 2f,
            (drawable.bounds.height() - backgroundDrawable.bounds.height()) / 2f
        )
        backgroundDrawable.draw(canvas)
        canvas.restore()
        drawable.draw(canvas)
        if (alpha != 1f) {
            // drawProgress also runs on the draw thread, so the alpha change is posted to the UI
            // thread.
            post { alpha = 1f }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        drawThread = DrawThread(this, backgroundDrawable, drawable, holder)
        drawThread.setRunning(true)
        drawThread.start()
    }

    /**
     * Blocks until the thread leaves its loop, so it cannot lock a canvas after the surface is
     * gone; an interruption just retries the join.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        var retry = true
        drawThread.setRunning(false)
        while (retry) {
            try {
                drawThread.join()
                retry = false
            } catch (e: InterruptedException) {
            }
        }
    }

    private lateinit var drawThread: DrawThread

    class DrawThread(
        private val surfaceView: ProgressSurfaceView,
        private val backgroundDrawable: Drawable,
        private val drawable: Drawable,
        private val surfaceHolder: SurfaceHolder
    ) : Thread() {
        /**
         * Volatile so that the stop flag set from the UI thread is seen by the draw loop.
         */
        @Volatile
        private var isRunning = false
        fun setRunning(isRunning: Boolean) {
            this.isRunning = isRunning
        }

        override fun run() {
            while (isRunning) {
                var canvas: Canvas? = null
                val frameStart = System.currentTimeMillis()
                try {
                    canvas = surfaceHolder.lockCanvas()
                    synchronized(surfaceHolder) {
                        if (canvas != null) {
                            surfaceView.drawProgress(canvas)
                        }
                    }
                } catch (e: Throwable) {

                }
                // Posts the canvas even when drawing threw, so a locked canvas is still released.
                if (canvas != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas)
                    } catch (e: Throwable) {
                    }
                }
                // aim for roughly 20 ms per frame
                val sleep = 20 - (System.currentTimeMillis() - frameStart)
                if (sleep > 0) {
                    Thread.sleep(sleep)
                }
            }
        }
    }

}
