/*
 * Applies a per-window screen brightness to the shell's activity that is never dimmer than the
 * system setting. getMaxBrightness resolves the device brightness scale once by reflection on
 * PowerManager, caches it in the companion so every instance shares it, and falls back to 255.
 * setupBrightness scales the system value into 0..1 with that maximum and writes the larger of it
 * and the requested level into the window attributes.
 */
package com.session.core.ui.shell

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import com.session.core.activity.BaseActivity
import com.session.core.extensions.getFieldValue
import com.session.core.extensions.invokeMethod
import com.session.core.ui.shell.nav.UINavShell

class ComponentShellBrightness(private val shell: UINavShell) {

    private var lastBrightness: Float? = null

    companion object {
        private var cachedMaxBrightness: Int? = null
    }

    fun getMaxBrightness(): Int {
        if (cachedMaxBrightness == null) {
            val powerManager = shell.context.getSystemService(Context.POWER_SERVICE)
            val max = powerManager?.invokeMethod("getMaximumScreenBrightnessSetting") as? Int
                ?: PowerManager::class.java.getFieldValue(
                    "BRIGHTNESS_ON"
                ) as? Int

            // A missing or non-positive result such as 0 becomes 255, so the division in
            // setupBrightness never divides by zero.
            cachedMaxBrightness = if (max != null && max > 0) max else 255
        }
        return cachedMaxBrightness ?: 255
    }

    fun setupBrightness(lastBrightness: Float?) {
        if (this.lastBrightness != lastBrightness) {
            val activity = shell.context as? BaseActivity ?: return
            val window = activity.window ?: return
            val layoutParams = window.attributes

            var systemLevel = -1.0f

            try {
                val systemBrightness =
                    Settings.System.getInt(
                        window.context.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS
                    ).toFloat()
                val maxBr = getMaxBrightness()
                // For example, a system value of 128 with a maximum of 255 gives about 0.5. If
                // reading the setting throws, the value stays -1, so maxOf keeps the requested
                // level.
                systemLevel = systemBrightness / maxBr
            } catch (_: Throwable) {
            }

            if (lastBrightness != null)
                layoutParams.screenBrightness = maxOf(lastBrightness, systemLevel)
            else
                layoutParams.screenBrightness = -1.0f

            // The window applies the change only when the attributes are assigned back to it.
            window.attributes = layoutParams
            this.lastBrightness = lastBrightness
        }
    }
}
