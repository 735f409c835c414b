/*
 * Keeps link navigation inside the hosting WebView: the request-based override passes the URL
 * string to the string-based override, which loads it in the same view and returns true.
 */
package com.session.payout.ui.adddestination

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class DestinationWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Below Lollipop, false lets the WebView handle the load itself.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shouldOverrideUrlLoading(view, request.url.toString())
        }else false
    }
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
