/*
 * Checkout screen that shows urlBuy in a JavaScript-enabled WebView inside the shell content frame
 * and waits for the user to confirm. Construction adds and configures the WebView, wires the
 * confirm button, then starts loading with progress shown. ProgressWebViewClient hides that
 * progress when a page finishes, and onDetachedFromWindow hides it if the screen leaves first.
 * Confirming opens a message dialog whose close callback empties this store's basket and asks to
 * navigate back to the store screen.
 */
package com.session.market.ui.tunnel.buy

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.interfaces.IMarketHelper
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIContentFrame
import com.session.core.utils.CoreStarter
import com.session.market.BasketHelper
import com.session.market.MarketDrawableIds
import com.garraria.AppInfo
import com.garraria.EventsUtils
import com.garraria.shorts.LPR

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class UIScreenStoreAlmostBuy(
	context: Context, val storeId: Int, private val urlBuy: String,
) : BaseScreen(context) {
	
	private var webView = WebView(context)
	
	override fun getTitle() = getStr("market_checkout_title")
	override fun getInAppName(): String? = null
	override fun getInAppUrl() = "/shop/$storeId/almostBuy"
	override fun canNavigateToInAppUrl() = false
	
	override fun getIcons() = arrayListOf(
		DataShellIcon(MarketDrawableIds.ic_action_share) {
			CoreStarter.Share(context, null, urlBuy)
		}
	)
	
	init {
		getUIContentFrame().addView(webView, LPR.create().get())
		
		webView.settings.let {
			it.javaScriptEnabled = true
			it.userAgentString = AppInfo.getUserAgent()
		}
		// This client ends the progress that is started at the bottom of init once the page
		// finishes loading.
		webView.webViewClient = ProgressWebViewClient()
		
		getUIButton().apply {
			this.text = getStr("button_got_it_title")
			click {
				DialogMessage.show(
					context,
					getStr("almost_there_title"),
					getStr("dialog_payment_almost_there_message"),
					true
				).
				setImageResource("baba_prazdnik_webp").
				setCloseCallback {
					// Runs from the dialog's close callback, so the basket stays intact while the
					// message is still on screen.
					BasketHelper.instance(storeId).Clean()
					EventsUtils.Event(Events.requestBack, IMarketHelper.IScreenStore::class.java)
				}
			}
		}
		
		// Progress is shown only after the client is assigned, so the page-finished callback can
		// always hide it.
		showProgress()
		webView.loadUrl(urlBuy)
	}
	
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Covers leaving before the page finishes, when onPageFinished would not have hidden the
		// progress yet.
		hideProgress()
	}
	
}
