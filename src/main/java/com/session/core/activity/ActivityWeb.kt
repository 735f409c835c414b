/*
 * Shows the web address from the launching intent in a WebView inside a navigation shell, where
 * the back button finishes the activity. The WebView is built 300 ms after onCreate and a progress
 * indicator stays up until a page finishes loading. Only http or https data is loaded. The view is
 * kept in a field so onDestroy can release it.
 */
package com.session.core.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.AppInfo

@SuppressLint("SetJavaScriptEnabled")
class ActivityWeb : BaseActivity() {

    private var activeWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content = RelativeLayout(this)
        val ui = UINavShell(this)
        setContentView(ui)
        ui.addContent(content)

        ui.showSupportButton = false
        ui.setBack(true)
        ui.setOnBackPress {
            finish()
        }

        showProgress()

        // The activity may close during the 300 ms wait, so the block checks isDestroyed first; in
        // that case no WebView is created and activeWebView stays null.
        content.postDelayed({
            if (isDestroyed) return@postDelayed
            val webView = WebView(this)
            activeWebView = webView

            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.userAgentString = AppInfo.getUserAgent()

            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // A page with no title sets empty title text; the progress indicator is hidden
                    // after each finished page.
                    ui.setTitleText(view?.title ?: "")
                    hideProgress()
                }
            }
            content.addView(webView)

            val url = intent.dataString
            val scheme = intent.data?.scheme
            // A null scheme compares unequal, so for data such as a file or intent address nothing
            // is loaded.
            if(url != null && (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true))) {
                webView.loadUrl(url)
            }
        }, 300)
    }

    override fun onDestroy() {
        activeWebView?.destroy()
        activeWebView = null
        super.onDestroy()
    }
}
