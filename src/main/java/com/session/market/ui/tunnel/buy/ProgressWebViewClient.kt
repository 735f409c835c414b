/*
 * Calls hideProgress each time a page finishes loading, after the default WebViewClient handling.
 */
package com.session.market.ui.tunnel.buy

import android.webkit.WebView
import android.webkit.WebViewClient
import com.session.core.extensions.hideProgress

class ProgressWebViewClient : WebViewClient() {
	override fun onPageFinished(view: WebView, url: String) {
		super.onPageFinished(view, url)
		hideProgress()
	}
}
