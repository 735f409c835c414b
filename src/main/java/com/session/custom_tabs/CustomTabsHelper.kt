/*
 * Opens URLs in a custom tab tied to a single browser package. It binds to that package's custom
 * tabs service first, and calls the caller's fallback when binding or launching fails. The
 * isConnected flag is shared with CustomTabsConnection: connect sets it from the bind result, and
 * the connection clears it after its one-time warm-up or on disconnect. Later calls therefore bind
 * again.
 */
package com.session.custom_tabs

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.session.core.interfaces.ICustomTabsHelper
import java.util.concurrent.atomic.AtomicBoolean

internal class CustomTabsHelper : ICustomTabsHelper {

    internal val isConnected: AtomicBoolean by lazy { AtomicBoolean(false) }

    override fun connect(context: Context, needWarmUp: Boolean){
        // Binding is skipped while the flag is set; the connection clears it again when it
        // unbinds after the warm-up or is disconnected.
        if (isConnected.get())
            return
        // The application context is used so the binding is not tied to the lifetime of the
        // caller's activity.
        val applicationContext = context.applicationContext
        val connection =
                CustomTabsConnection(needWarmUp, applicationContext, this)
        try {
            // The flag becomes true as soon as the bind request is accepted; the service connects
            // later, asynchronously. A SecurityException from binding leaves the flag false.
            isConnected.set(CustomTabsClient.bindCustomTabsService(
                applicationContext,
                "com.android.chrome",
                connection
            ))
        } catch (e: SecurityException) {
            isConnected.set(false)
        }
    }

    override fun openCustomTabs(context: Context, url: String, fallback: ((String) -> Unit)?) {
        if (!isConnected.get())
            // Only a bind without warm-up is attempted here; its result decides which branch below
            // runs.
            connect(context, false)
        if (isConnected.get())
        {
            val intentBuilder = CustomTabsIntent.Builder()
            // The toolbar uses a fixed ARGB color for the default color scheme.
            val params = CustomTabColorSchemeParams.Builder().setToolbarColor(0xFF613BFE.toInt()).build()
            intentBuilder.setDefaultColorSchemeParams(params)
            val customTabsIntent = intentBuilder.build()
            // The intent is restricted to the same package that was bound, so no other browser
            // handles the URL.
            customTabsIntent.intent.setPackage("com.android.chrome")
            try {
                customTabsIntent.launchUrl(context, Uri.parse(url))
            }
            catch (e: Throwable) {
                // Any launch failure, such as no activity in that package handling the intent, is
                // logged and handed to fallback. With a null fallback nothing further happens.
                e.printStackTrace()
                fallback?.invoke(url)
            }
        }
        else
            fallback?.invoke(url)
    }
}
