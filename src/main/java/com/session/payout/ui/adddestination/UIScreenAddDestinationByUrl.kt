/*
 * Shows a payout method's web page in a WebView and lets that page add a destination through a
 * JavaScript bridge named JSCallback. A post call first checks that the page currently shown has
 * the same origin as the starting URL. It then parses the text and sends it to the store or the
 * personal add-destination API, depending on isBusinessWay. On success it shows a congratulation,
 * requests back navigation and passes the API result to callback. An error call shows the page's
 * message and goes back once that dialog is closed.
 */
package com.session.payout.ui.adddestination

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.garraria.EventsUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
internal class UIScreenAddDestinationByUrl (
    context : Context,
    private val methodId : Int,
    private val methodName : String,
    url : String,
    private val storeId : Int?,
    private val isBusinessWay : Boolean,
    private val callback : ((DataResultDynamic) -> Unit)? = null
) : BaseScreen(context) {
    private val webView : WebView
    /**
     * Computed once from the starting URL and compared in post. It is null when the URL has no
     * scheme or host.
     */
    private val pageOrigin : String? = originOf(url)

    init {
        setExcludeKeyboardCloser()

        webView = WebView(context)
        addView(webView, LPR.create().get())

        webView.settings.javaScriptEnabled = true
        // Together with the wide viewport and overview mode, this lets the page open zoomed out to
        // fit its width.
        webView.setInitialScale(1)
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        if(Build.VERSION.SDK_INT >= 16) {
            webView.settings.allowFileAccessFromFileURLs = false
            webView.settings.allowUniversalAccessFromFileURLs = false
        }
        webView.webViewClient = DestinationWebViewClient()

        //callback from js
        webView.addJavascriptInterface(this, "JSCallback")

        // The bridge is registered before this load so that the first page already sees
        // JSCallback.
        webView.loadUrl(url)
    }

    override fun getTitle(): CharSequence {
        return getStr("withdraw_spinner_add_card_title")
    }

    /**
     * Scheme and host are lowercased, and Uri.port is -1 when no port is written. So a URL with an
     * explicit default port, such as :443, gives a different origin from the same URL without it.
     */
    private fun originOf(pageUrl: String?): String? {
        val uri = Uri.parse(pageUrl ?: return null)
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase() ?: return null
        return "$scheme://$host:${uri.port}"
    }

    @Suppress("unused")
    @JavascriptInterface
    fun post(text : String) {
        // Bridge methods run off the main thread, so reading webView.url and showing UI both
        // happen inside this posted block.
        webView.post {
            // Only the page loaded for this screen may add a destination
            if (originOf(webView.url) == pageOrigin) {
                handlePost(text)
            }
        }
    }

    private fun handlePost(text : String) {
        // The page may send a JSON object, a JSON array or plain text
        val identifiedValue = try { JSONObject(text) } catch (e: Throwable) { null }
            ?: try { JSONArray(text) } catch (e: Throwable) { null }
            ?: text

        // The store API expects the identifier nested under form_data, plus the store id, while
        // the personal API takes it at the top level.
        if (isBusinessWay) {
            showProgress(getApi().personalStorePayoutApi.addDestination, Args(
                json()
                    .set("method_id", methodId)
                    .set("store_id", storeId)
                    .obj("form_data")
                    .set("identifier_value", identifiedValue)
                    .toString())
            ) {
                DialogMessage.show(
                    context,
                    getStr("congratulation"),
                    getStr("payout_add_destination_message").replace("%s", methodName)
                )
                // Back navigation is requested before callback receives the API result.
                EventsUtils.Event(Events.requestBack)
                callback?.invoke(it)
            }
        } else {
            showProgress(getApi().payoutApi.addDestination, Args(
                json()
                    .set("method_id", methodId)
                    .set("identifier_value", identifiedValue)
                    .toString())
            ) {
                DialogMessage.show(
                    context,
                    getStr("congratulation"),
                    getStr("payout_add_destination_message").replace("%s", methodName)
                )
                EventsUtils.Event(Events.requestBack)
                callback?.invoke(it)
            }
        }
    }

    @Suppress("unused")
    @JavascriptInterface
    fun error(text: String) {
        // Closing the warning leaves the screen, so the page gets no further chance to post.
        webView.post {
            DialogMessage.show(context, getStr("warning"), text)
                .setCloseCallback { EventsUtils.Event(Events.requestBack) }
        }
    }
}
