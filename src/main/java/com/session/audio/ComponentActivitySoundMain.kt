/*
 * Routes playback between the loudspeaker, the earpiece and headsets for one activity, using the
 * proximity sensor and AudioManager. Player events reach handle. On preparing or update it
 * requests audio focus and re-evaluates routing, and proximity readings from onSensorChanged
 * trigger the same check. checkSoundSettingsIfNeed compares wired, Bluetooth A2DP and near-ear
 * state against the last applied snapshot. Only when one of them changes does it run
 * checkSoundSettings, which adds or removes a full-screen overlay that blocks touch; it then
 * switches the speakerphone, rewinds playback slightly and refreshes the volume panel. Hardware
 * volume keys go to an on-screen UIAudioVolume panel when one exists; otherwise they are handled
 * here while playing.
 */
package com.session.audio

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.session.core.BaseApp
import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.extensions.click
import com.session.core.utils.Player
import com.session.core.utils.ViewHelper
import com.garraria.EventsUtils
import kotlin.math.max

class ComponentActivitySoundMain(val activity: BaseActivity) : IComponentActivity(activity)
    , SensorEventListener
    , AudioManager.OnAudioFocusChangeListener {

    // Stays null until the first preparing or update event runs initSoundSettingsIfNeed, and is
    // set back to null on destroy. While it is null, routing checks and the volume key handling do
    // nothing.
    private var am: AudioManager? = null
    private var mProximity: Sensor? = null
    private lateinit var mSensorManager:SensorManager
    // Starts at 10, outside the -0.01..0.01 near range, so the phone counts as away from the ear
    // until the sensor reports. onPauseActivity restores this value.
    private var lastProximity: Float = 10f
    private var isHandset = false
    // An overlay on the decor view that exists only while the phone is near and no headset is
    // connected. Being non-null doubles as the flag that touch blocking is active.
    private var viewShadow: View? = null
    // These three fields are the routing snapshot last applied by checkSoundSettings.
    // checkSoundSettingsIfNeed acts only when current values differ from it.
    private var lastIsHeadsetOn = false
    private var lastIsHeadsetBlue = false
    private var isHeadsetAll = false
    private var lastIsLastProximityHasShadow = false

    override fun onPauseActivity() {
        // Pairs with the registration in onResumeActivity. Resetting the distance means routing
        // starts from the away-from-ear state after returning.
        mSensorManager.unregisterListener(this)
        lastProximity = 10f
    }

    override fun onResumeActivity() {
        isHandset = am?.isWiredHeadsetOn ?: false
        // Register for an event.
        mSensorManager.registerListener(this, mProximity,
            SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus losses are negative and gains positive, so only a loss of any kind pauses
        // playback.
        if (focusChange <= 0 && Player.IsPlaying()) {
            Player.Pause()
        }
    }

    override fun onCreateActivity() {
        // mSensorManager is lateinit, so this must run before onResumeActivity or onPauseActivity
        // touch it.
        mSensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    override fun onDestroyActivity() {
        // Releases the focus requested in initSoundSettingsIfNeed. Nulling am makes later routing
        // checks return early.
        am?.abandonAudioFocus(this)
        am = null
    }

    override fun handle(what: Int, obj: Any?) {
        // Every preparing or update event fetches AudioManager again and requests focus again
        // before the check, so routing is managed only once the player has started an item.
        if (what == Player.EVENT_PREPARING || what == Player.EVENT_UPDATE) {
            initSoundSettingsIfNeed()
            checkSoundSettingsIfNeed()
        } else if (what == Player.EVENT_CLOSE) {
            // On close, the mode and speaker return to defaults and the volume keys control the
            // system stream again.
            am?.mode = AudioManager.MODE_NORMAL
            am?.isSpeakerphoneOn = false
            activity.volumeControlStream = AudioManager.STREAM_SYSTEM
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Readings that arrive while the activity is not started are dropped without updating
        // lastProximity.
        if (!activity.isStarted()) return
        val sensor = event?.sensor
        if (event != null && sensor != null) {
            if (sensor.type == Sensor.TYPE_PROXIMITY) {
                // For a proximity sensor, values[0] is the distance in centimetres.
                lastProximity = event.values[0]
                checkSoundSettingsIfNeed()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun initSoundSettingsIfNeed() {
        am = activity
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
        isHandset = am?.isWiredHeadsetOn ?: false
    }

    private fun checkSoundSettingsIfNeed() {
        // The check needs the AudioManager, and only the activity currently in front may change
        // routing.
        if (am == null) return
        if (activity != BaseApp.currentActivity) return

        val isHeadsetOn = am?.isWiredHeadsetOn ?: false
        val isHeadsetBlue = am?.isBluetoothA2dpOn ?: false
        // True when no wired or A2DP headset is connected, the reading is within ±0.01 of zero and
        // the player is playing.
        val lastHasShadow = isLastHasShadow(isHeadsetOn, isHeadsetBlue)
        // Example: while playing away from the ear, unplugging a wired headset flips isHeadsetOn
        // from true to false, so the new route is applied. Repeated sensor events with unchanged
        // values skip everything below.
        if (lastIsHeadsetOn != isHeadsetOn
            || lastIsHeadsetBlue != isHeadsetBlue
            || lastHasShadow != lastIsLastProximityHasShadow
        ) {
            checkSoundSettings()
            // The speaker is on only when nothing is at the ear and no headset is connected. A
            // near reading while playing gives false, which routes to the earpiece.
            am?.isSpeakerphoneOn = !lastHasShadow && !isHeadsetOn && !isHeadsetBlue
            val player = Player.MP()
            if (player != null && Player.IsPlaying()) {
                // Steps back 600 ms, clamped at 0: from 5000 ms it seeks to 4400, from 400 ms to
                // 0.
                Player.seekTo(max(player.currentPosition - 600, 0))
            }
            // volumeNoChange runs now and once more 500 ms later on the main thread.
            volumeNoChange()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ volumeNoChange() }, 500)

            // If the current activity shows a volume panel, it rereads the stream volume and
            // maximum.
            val volumePanel = ViewHelper.SearchInCurrentActivity(UIAudioVolume::class.java)
            volumePanel?.setupVolume()
        }
    }

    private fun checkSoundSettings() {
        val prox = lastProximity
        // Refreshing the snapshot first means the next checkSoundSettingsIfNeed call finds no
        // difference until something changes again.
        lastIsHeadsetOn = am?.isWiredHeadsetOn ?: false
        lastIsHeadsetBlue = am?.isBluetoothA2dpOn ?: false
        lastIsLastProximityHasShadow = isLastHasShadow(lastIsHeadsetOn, lastIsHeadsetBlue)
        val isHeadsetAll = lastIsHeadsetBlue || lastIsHeadsetOn
        this.isHeadsetAll = isHeadsetAll
        // Near means a reading within ±0.01 of zero. With any headset connected, the else branch
        // removes the overlay instead.
        if (prox in -0.01..0.01 && !isHeadsetAll) {

            // The overlay is added at most once, and only while playing; a near reading while
            // paused leaves the screen alone.
            if (viewShadow == null && Player.IsPlaying()) {

                // FLAG_NOT_TOUCHABLE makes the window ignore touches, so contact with the face
                // cannot press controls.
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )

                val view = View(activity)
                // The empty click handler makes the overlay consume taps that reach it.
                view.click {}
                view.setBackgroundColor(-587202560)
                viewShadow = view
                // -1 is MATCH_PARENT in both directions, so the overlay covers the whole decor
                // view.
                val vp = ViewGroup.LayoutParams(-1, -1)
                (activity.window.decorView as ViewGroup).addView(viewShadow, vp)

                // Communication mode with the speaker off sends audio to the earpiece.
                am?.mode = AudioManager.MODE_IN_COMMUNICATION
                am?.isSpeakerphoneOn = false
                // Announces the locked screen; the matching false event is sent when the overlay
                // is removed.
                EventsUtils.Event(Events.eventLockScreen, true)
            }
        } else {
            if (viewShadow != null) {
                (activity.window.decorView as ViewGroup).removeView(viewShadow)
                viewShadow = null
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                // The mode stays MODE_IN_COMMUNICATION. The speaker is switched back on only when
                // no headset is connected.
                am?.mode = AudioManager.MODE_IN_COMMUNICATION
                if (!isHeadsetAll) {
                    am?.isSpeakerphoneOn = true
                }
                EventsUtils.Event(Events.eventLockScreen, false)
            }
        }
    }

    private fun isLastHasShadow(isHeadsetOn: Boolean, isHeadsetBlue: Boolean): Boolean {
        return !isHeadsetOn
                && !isHeadsetBlue
                && lastProximity in -0.01..0.01
                && Player.IsPlaying()
    }

    // Lowers the music stream one step and raises it again, using the flags shown. 7 goes to 6 and
    // then back to 7, while 0 goes to 0 and then to 1. Exceptions from setStreamVolume are caught
    // and printed.
    private fun volumeNoChange() {
        val audioManager = am
        if (audioManager != null) {
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            try {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, max(volume - 1, 0), AudioManager.FLAG_ALLOW_RINGER_MODES
                    or AudioManager.FLAG_VIBRATE
                )
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, max(volume - 1, 0) + 1, AudioManager.FLAG_ALLOW_RINGER_MODES
                            or AudioManager.FLAG_VIBRATE
                )
                if (!audioManager.isSpeakerphoneOn)
                    audioManager.isSpeakerphoneOn = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Steps up by a fifth of the maximum using integer division, clamped to the maximum. With max
    // 15 the step is 3, so 14 becomes 15; with max below 5 the step is 0.
    private fun volumeUp() {
        val audioManager = am
        if (audioManager != null) {
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val newVolume = volume + (max / 5)
            try {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, if (newVolume <= max) newVolume else max, AudioManager.FLAG_ALLOW_RINGER_MODES
                            or AudioManager.FLAG_VIBRATE
                )
                if (!audioManager.isSpeakerphoneOn)
                    audioManager.isSpeakerphoneOn = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // The same step downward, clamped at 0: with max 15, a volume of 2 becomes 0.
    private fun volumeDown() {
        val audioManager = am
        if (audioManager != null) {
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            var newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            newVolume -= max / 5
            if (newVolume < 0) newVolume = 0
            try {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_ALLOW_RINGER_MODES
                            or AudioManager.FLAG_VIBRATE
                )
                if (!audioManager.isSpeakerphoneOn)
                    audioManager.isSpeakerphoneOn = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Back returns false while the overlay is shown and null otherwise. Volume keys return true
    // when this component or the panel handles them. Every other case returns null.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean? {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewShadow != null) {
                return false
            }
            return null
        }
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) return null
        if (am == null) return null
        // The panel takes priority so its seek bar moves with the volume. Without a panel, keys
        // change the volume here only while playing.
        val volumePanel = ViewHelper.SearchInCurrentActivity(UIAudioVolume::class.java)
        if (volumePanel != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                volumePanel.volumeUp()
            else volumePanel.volumeDown()
            return true
        }
        if (Player.IsPlaying()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                volumeUp()
            else volumeDown()
            return true
        }
        return null
    }
}
