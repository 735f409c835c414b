/*
 * Shows an OAuth sign-in page in a WebView inside a navigation screen and returns the
 * authorization code to the caller. Construction clears all WebView cookies and shows a progress
 * indicator. On first attach, a WebView is built, configured and pointed at authUrl. When
 * navigation reaches the token-redirect prefix, the screen closes and the "code" query parameter
 * goes to callback.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.requestBack
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.garraria.shorts.LPR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class UIScreenRegByOAuth
(
    context: Context,
    private val name: String?,
    private val authUrl: String,
    private val callback: (String) -> Unit
) : BaseScreen(context)
{
    init
    {
        // Cookies are cleared before any WebView exists, so the sign-in page starts with no stored
        // WebView cookies.
        cleanCookies()
        showProgress()
    }

    private fun cleanCookies()
    {
        val cookieManager = CookieManager.getInstance()

        // From API 21, removeAllCookies runs asynchronously, and null means no completion
        // callback. Older devices use the deprecated synchronous call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.removeAllCookies(null)
        } else
        {
            cookieManager.removeAllCookie()
        }
    }

    // The title is the constructor's name and may be null.
    override fun getTitle(): CharSequence? = name

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()

        // The WebView is added only when isFirstAttached is true, so attaching again does not
        // stack a second WebView or reload the page.
        if(isFirstAttached)
        {
            launch(Dispatchers.Main)
            {
                // The WebView is built on the main dispatcher after a 10 ms delay, so it is
                // created after this attach call has returned.
                delay(10L)
                // Ставим на экран WebView
                WebView(context).apply()
                {
                    setExcludeKeyboardCloser()
                    this@UIScreenRegByOAuth.addView(this, LPR.create().get())

                    settings.apply()
                    {
                        javaScriptEnabled = true
                        setJavaScriptCanOpenWindowsAutomatically(true)
                        setAppCacheEnabled(true)
                        setSupportMultipleWindows(true)
                        setDomStorageEnabled(true)
                        allowFileAccess = true
                        allowContentAccess = true
                    }

                    webViewClient = object : WebViewClient()
                    {
                        override fun onPageFinished(view: WebView, url: String)
                        {
                            super.onPageFinished(view, url)
                            hideProgress()
                        }

                        @TargetApi(24)
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest
                        ) = if (Build.VERSION.SDK_INT < 21) false
                        else shouldOverrideUrlLoading(view, request.url.toString())

                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            url: String
                        ): Boolean
                        {
                            // Progress is hidden on every navigation decision as well as on page
                            // finish.
                            hideProgress()
                            // A redirect ending in "?code=abc123" closes the screen, then calls
                            // callback("abc123"). Returning true stops the WebView loading it.
                            // Without a code, the screen still closes but callback is not called.
                            if (url.startsWith("https://api.service.example/api/external_token_redirect"))
                            {
                                val uri = Uri.parse(url)
                                this@UIScreenRegByOAuth.requestBack()
                                uri.getQueryParameter("code")?.let(callback)
                                return true
                            }
                            return false
                        }
                    }

                    //настройка куков
                    CookieManager.getInstance().setAcceptCookie(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
                    }

                    // Loading comes last, so the client and cookie settings apply from the first
                    // request.
                    loadUrl(authUrl)
                }
            }
        }
    }

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()
        // Hiding progress here clears the indicator if the screen leaves before any page finishes.
        hideProgress()
    }

}
