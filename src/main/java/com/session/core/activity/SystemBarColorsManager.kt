/*
 * Styles one window's status and navigation bars as light or dark and records the styles chosen.
 * From API 23 a light status bar uses the light-status-bar visibility flag, and from API 26 the
 * navigation bar uses its own light flag. On KitKat and later devices without these flags, a light
 * bar is made translucent instead. BaseActivity.eventSystemThemeChanged is sent only when a window
 * flag or the decor view's visibility actually changes.
 */
package com.session.core.activity

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.session.core.sendEvent

class SystemBarColorsManager(private val window: Window) {

    fun setupStatusBar(isDarkStatusBar: Boolean, isDarkNavigationBar: Boolean) {
        this.isDarkStatusBar = isDarkStatusBar
        this.isDarkNavigationBar = isDarkNavigationBar

        var makeEvent = false
        // From API 16 every call sets these layout flags, so content lays out behind both bars.
        var flags = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = flags or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isDarkStatusBar) {
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isDarkStatusBar) {
                if (!lastTranslucentStatus) {
                    lastTranslucentStatus = true
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    makeEvent = true
                }
            } else if (lastTranslucentStatus) {
                lastTranslucentStatus = false
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                makeEvent = true
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isDarkNavigationBar) {
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isDarkNavigationBar) {
                if (!lastTranslucentNavigation) {
                    lastTranslucentNavigation = true
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    makeEvent = true
                }
            } else if (lastTranslucentNavigation) {
                lastTranslucentNavigation = false
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                makeEvent = true
            }
        }
        // Comparing first stops a repeated call with the same styles from sending the event.
        if (window.decorView.systemUiVisibility != flags) {
            window.decorView.systemUiVisibility = flags
            makeEvent = true
        }
        if (makeEvent) {
            BaseActivity.eventSystemThemeChanged.sendEvent()
        }
    }

    var isDarkStatusBar = true
        private set

    var isDarkNavigationBar = true
        private set

    /**
     * Both start false and record what this class last applied, so translucency flags are added or
     * cleared only on a change.
     */
    private var lastTranslucentStatus = false
    private var lastTranslucentNavigation = false
}
