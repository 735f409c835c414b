/*
 * Throttles haptic feedback: a call made before the previous vibration's duration has passed is
 * ignored.
 */
package com.session.core.utils

import android.os.Vibrator
import com.garraria.AppHolder

object VibratorHelper {
    private val service by lazy { AppHolder.get().getSystemService("vibrator") as? Vibrator }

    private var nextVibrate: Long = 0

    fun vibrate(duration: Long = 30L) {
        if (nextVibrate > System.currentTimeMillis()) return

        // The window is set before vibrating, so it applies even when the device has no vibrator.
        nextVibrate = System.currentTimeMillis() + duration

        try {
            service?.takeIf { it.hasVibrator() }
                ?.vibrate(duration)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }
}
