/*
 * Binds to a custom tabs service only long enough to optionally warm it up, then unbinds at once.
 * It clears the helper's isConnected flag on that unbind and on disconnect, so the next connect
 * call binds again.
 */
package com.session.custom_tabs

import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection

internal class CustomTabsConnection(
    private val needWarmUp: Boolean,
    private val applicationContext: Context,
    private val helper: CustomTabsHelper
) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        if (needWarmUp) {
            // Warm-up is requested with a flags value of 0, meaning no flags.
            client.warmup(0)

        }
        // The connection is only needed for the optional warm-up
        applicationContext.unbindService(this)
        helper.isConnected.set(false)
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        helper.isConnected.set(false)
    }
}
