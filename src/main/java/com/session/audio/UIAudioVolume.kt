/*
 * A music-stream volume bar: a rounded seek bar centred over a row with volume-down and volume-up
 * buttons at its ends. The bar is seeded from AudioManager when built and writes the stream volume
 * when the user drags it. A settings observer keeps it in step, registered only while the view is
 * attached to a window. The buttons and ComponentActivitySoundMain's volume keys call volumeDown
 * and volumeUp, which move the volume by a fifth of its range and update the bar. setupVolume
 * rereads the values through ThreadTransanction after routing changes.
 */
package com.session.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.session.core.extensions.click
import com.garraria.RealSizes
import com.garraria.ThreadTransanction
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

class UIAudioVolume: RelativeLayout {
    internal var seekbarVolume : RoundedSeekBar
    internal var am : AudioManager
    internal var linear : LinearLayout
    internal var mSettingsContentObserver : SettingsObserver
    internal val stream = AudioManager.STREAM_MUSIC

    constructor(context: Context) : super(context){
        seekbarVolume = RoundedSeekBar(context)
        am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        linear = LinearLayout(context)
        mSettingsContentObserver = SettingsObserver(context, Handler(Looper.getMainLooper()))
        addView(linear, LPR.create().margins(RealSizes.d50, 0, RealSizes.d50).get())
        val buttonDown = BitmapCircleView(context)
        buttonDown.setData(PlayerButtonIds.volumedown)
        linear.addView(buttonDown, LPL.createMW().weight(1f).gravity(Gravity.CENTER_VERTICAL).get())
        buttonDown.click {
            volumeDown()
        }
        // Two fixed gaps and a weighted empty view reserve the middle of the row, where the seek
        // bar is drawn centred on top.
        linear.addView(View(context), LPL.create(RealSizes.d10, 1).get())
        linear.addView(View(context), LPL.createMW().weight(1f).gravity(Gravity.CENTER_VERTICAL).get())
        linear.addView(View(context), LPL.create(RealSizes.d10, 1).get())
        val buttonUp = BitmapCircleView(context)
        buttonUp.setData(PlayerButtonIds.volumeup)
        linear.addView(buttonUp, LPL.createMW().weight(1f).gravity(Gravity.CENTER_VERTICAL).get())
        buttonUp.click {
            volumeUp()
        }

        addView(seekbarVolume, LPR.create(RealSizes.d120, RealSizes.d20).center().get())
        // The maximum is set before the progress because SeekBar clamps progress to its current
        // maximum.
        seekbarVolume.max = am.getStreamMaxVolume(stream)
        seekbarVolume.progress = am.getStreamVolume(stream)

        seekbarVolume.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags write the volume, so programmatic progress updates from the
                // observer or buttons do not feed back into setStreamVolume. Flags 0 requests no
                // system volume UI or sound.
                if (fromUser) {
                    try {
                        am.setStreamVolume(
                            stream, progress,
                            0
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Watches all of Settings.System, including descendant URIs, so any change there refreshes
        // the bar.
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true, mSettingsContentObserver
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the registration in onAttachedToWindow, so a detached panel receives no
        // callbacks.
        context.contentResolver.unregisterContentObserver(mSettingsContentObserver)
    }

    inner class SettingsObserver(private var context: Context, handler: Handler?) : ContentObserver(handler) {
        private var previousVolume: Int

        override fun deliverSelfNotifications(): Boolean {
            return super.deliverSelfNotifications()
        }

        /**
         * Runs on the main-looper Handler passed in the constructor, so it can update the seek bar
         * directly. It rereads both the maximum and the current volume.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val currentVolume = am.getStreamVolume(stream)
            seekbarVolume.max = am.getStreamMaxVolume(stream)
            seekbarVolume.progress = currentVolume
        }

        init {
            this.context = context
            previousVolume = am.getStreamVolume(stream)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * run reads the maximum into the callback's own field and returns the current volume. result
     * applies both to the bar only when a volume came back.
     */
    private fun setupVolume_(){
        ThreadTransanction.execute("", object : ThreadTransanction.TaskCallback<Int>{
            var max = 0
            override fun result(aStatus: ThreadTransanction.ThreadStatus, integer: Int?) {
                if (integer != null) {
                    seekbarVolume.max = max
                    seekbarVolume.progress = integer
                    am.isSpeakerphoneOn = am.isSpeakerphoneOn
                }
            }

            override fun run(): Int {
                max = am.getStreamMaxVolume(stream)
                return am.getStreamVolume(stream)
            }
        })
    }

    /**
     * Reads once now and again 550 ms later through this view's message queue, so a value that
     * changes shortly after a routing switch is also shown.
     */
    fun setupVolume() {
        setupVolume_()
        this.postDelayed({ setupVolume_() }, 550)
    }

    /**
     * With max 15 the step is 3, so a volume of 2 becomes 0. The bar is set to the computed value
     * after the try block.
     */
    fun volumeDown() {
        var newVolume = am.getStreamVolume(stream)
        val max = am.getStreamMaxVolume(stream)
        newVolume -= max / 5
        if (newVolume < 0) newVolume = 0
        try {
            am.setStreamVolume(stream, newVolume,
                0
            )
            if (!am.isSpeakerphoneOn)
                am.isSpeakerphoneOn = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        seekbarVolume.progress = newVolume
    }

    /**
     * With max 15, a volume of 14 plus 3 gives 17, which is clamped to 15 for both the stream and
     * the bar.
     */
    fun volumeUp() {
        val volume = am.getStreamVolume(stream)
        val max = am.getStreamMaxVolume(stream)
        val newVolume = volume + (max / 5)
        try {
            am.setStreamVolume(
                stream, if (newVolume <= max) newVolume else max,
                0
            )
            if (!am.isSpeakerphoneOn)
                am.isSpeakerphoneOn = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        seekbarVolume.progress = if (newVolume <= max) newVolume else max
    }

}
