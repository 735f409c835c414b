/*
 * Payment screen that loads the order's payment_url in a WebView and watches its navigation for
 * success and failure. shouldOverrideUrlLoading intercepts URLs containing /success or /fail and
 * sends them through RequestUrlForStoreBy behind a progress dialog. It then shows DialogBuyOk or a
 * failure message whose close requests back navigation. canOpenDialog is shared by the toolbar
 * icon, the error handler and the fail branch: once the page is handed to CoreStarter.openSome,
 * fail results no longer open a dialog. Progress is shown by loadUrl and hidden on page finish, on
 * each checked URL and on detach.
 */
package com.session.market.ui.tunnel.buy

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.session.core.Events
import com.session.core.api.BaseRequestUrl
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress as showDialogProgress
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.interfaces.IMarketHelper
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.ViewHelper
import com.session.market.BasketHelper
import com.session.market.MarketDrawableIds
import com.session.market.dialog.DialogBuyOk
import com.garraria.AppInfo
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class UIScreenStoreBuy(
	context: Context,
	val storeId: Int,
	order: DataResultDynamic,
	cleanBasketAfter: Boolean
) : BaseScreen(context) {
	
	/**
	 * Set on the first load error other than -11, so setupIcons is called on the shell only once
	 * however many errors follow.
	 */
	private var hasClientError = false
	private val ok1Const = "/success"
	private val fail1Const = "/fail"
	
	private var webView = WebView(context)
	private var urlBuy: String = order.getString("", "payment_url")
	private var canOpenDialog = true
	
	override fun getTitle() = getStr("market_checkout_title")
	override fun getInAppName(): String? = null
	override fun getInAppUrl() = "/shop/$storeId/buy"
	override fun canNavigateToInAppUrl() = false
	
	override fun getIcons() = arrayListOf(
		DataShellIcon(MarketDrawableIds.ic_open_in_new_white_24dp) {
			// Cleared before leaving so that a /fail redirect arriving while navigating back does
			// not open a failure dialog.
			canOpenDialog = false
			EventsUtils.Event(Events.requestBack, IMarketHelper.IScreenStore::class.java)
			CoreStarter.openSome(context, urlBuy)
		}
	)
	
	init {
		addView(webView, LPR.create().get())
		
		webView.settings.let {
			it.javaScriptEnabled = true
			it.javaScriptCanOpenWindowsAutomatically = true
			it.domStorageEnabled = true
			it.userAgentString = AppInfo.getUserAgent()
		}
		webView.webViewClient = object : WebViewClient() {
			
			override fun onPageFinished(view: WebView, url: String) {
				super.onPageFinished(view, url)
				hideProgress()
			}
			
			override fun onReceivedError(
				view: WebView,
				errorCode: Int,
				description: String,
				failingUrl: String
			) {
				// Error code -11 takes the same route as the toolbar icon: leave this screen and
				// open the payment URL externally.
				if (errorCode == -11) {
					canOpenDialog = false
					EventsUtils.Event(Events.requestBack, IMarketHelper.IScreenStore::class.java)
					CoreStarter.openSome(view.context, urlBuy)
				} else {
					if (!hasClientError) {
						hasClientError = true
						ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.setupIcons()
					}
				}
				
				// Every error is logged, whichever branch ran, before the default handling.
				Logger.send("ErrorScreenBuy", "$errorCode $description $failingUrl", "")
				super.onReceivedError(view, errorCode, description, failingUrl)
			}
			
			@TargetApi(Build.VERSION_CODES.N)
			override fun shouldOverrideUrlLoading(
				view: WebView,
				request: WebResourceRequest
			): Boolean {
				return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					shouldOverrideUrlLoading(view, request.url.toString())
				} else false
			}
			
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				Logger.send("MarketNew", url, null)
				hideProgress()
				// Matching is by substring, so /success anywhere in the URL, query included, takes
				// this branch, and it is checked before /fail.
				if (url.contains(ok1Const)) {
					// The callback runs only while the screen is still attached, and it cleans the
					// basket only when cleanBasketAfter was true.
					showDialogProgress(RequestUrlForStoreBy, Request.Args(url)) {
						if (isAttached) {
							if (cleanBasketAfter)
								BasketHelper.instance(storeId).Clean()
							DialogBuyOk(this@UIScreenStoreBuy.context, true, IMarketHelper.IScreenStore::class.java, it)
								.show()
						}
					}
					// Returning true stops the WebView from loading the success URL itself.
					return true
				} else if (url.contains(fail1Const)) {
					// canOpenDialog is cleared once the payment page has been opened externally
					if (canOpenDialog) {
						showDialogProgress(RequestUrlForStoreBy, Request.Args(url)) {
							if (isAttached) {
								DialogMessage.show(
									context,
									getStr("buy_fail"),
									null,
									true
								)
									.setCloseCallback {
										EventsUtils.Event(
											Events.requestBack,
											IMarketHelper.IScreenStore::class.java
										)
									}
							}
						}
					}
					// The fail URL is consumed even when canOpenDialog is false and no dialog is
					// shown.
					return true
				}
				
				// Any other URL loads in the WebView as normal.
				return false
			}
		}
		
		loadUrl(urlBuy)
	}
	
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		hideProgress()
	}
	
	object RequestUrlForStoreBy : BaseRequestUrl("RequestUrlForStoreBy") {
		override fun isSuccess(result: Request.Response<DataResultDynamic>): Boolean {
			// Any code below 400 counts as success: for example, 302 passes and 404 fails.
			return result.data.code_raw.toInt() < 400
		}
	}
	
	/**
	 * Pairs showProgress with the load, so onPageFinished or the next intercepted URL can hide it.
	 */
	private fun loadUrl(url: String) {
		showProgress()
		webView.loadUrl(url)
	}
}
