/*
 * Sends app events to the Facebook SDK logger and echoes each one to ThreadTransanction's log with
 * a "Facebook" prefix. onLoad registers this object under the IFacebookHelper name so other
 * modules reach it through Helpers. The logger is built lazily from BaseApp.current on the first
 * event.
 */
package com.session.facebook

import android.os.Bundle

import com.facebook.appevents.AppEventsLogger
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IFacebookHelper
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.garraria.ThreadTransanction
import com.garraria.modules.Helpers

class ModuleLoader : ICoreModuleLoader(),
    IFacebookHelper {
    private val logger by lazy { AppEventsLogger.newLogger(BaseApp.current) }

    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.IFacebookHelper", this)
    }

    private fun log(message: String) = ThreadTransanction.log("Facebook $message")

    override fun logPushUrl(url: String) {
        val params = Bundle()
        params.putString("fb_content", url)
        logger.logEvent("fb_mobile_spent_credits", params)
        log("push $url")
    }

    override fun sendTracking(content: android.view.View) {
        // Prefer the screen's URL pattern, fall back to the view class name
        val url = ((content as? IScreenGetUrl)?.let { it.getInAppUrl()?.let { Urls.searchUrlPattern(it) ?: it } }
            ?: content.javaClass.toString())
        // A screen logs its matched URL pattern or else its raw URL, and any other view logs its
        // class string such as "class com.x.MainView", which is never blank, so only a blank
        // screen URL is skipped.
        if (url.isNotBlank()) {
            val params = Bundle()
            params.putString("fb_content", url)
            logger.logEvent("fb_mobile_content_view", params)
            log(url)
        }
    }

    override fun sendCustomTracking(eventName: String, value: Double?, bundle: Bundle?) {
        // Each run of slashes becomes one underscore, so "shop//item/buy" becomes "shop_item_buy".
        val facebookEvent = Regex("//*").replace(eventName, "_")
        if (value == null)
            logger.logEvent(facebookEvent, bundle)
        else logger.logEvent(facebookEvent, value, bundle)
        log("$eventName vts=$value params=${bundle?.toString()}")
    }
}
