/*
 * Shows one market's spendable wallet balance as a tappable-looking banner, or hides itself when
 * no wallet data exists. setupValues runs when the view is attached and again whenever handle
 * receives an event code equal to the basket helper's ID. Each run may refresh the cached wallet
 * snapshot and then rebuilds the styled text from it. While the basket sum is null, the last
 * snapshot stays in use instead of being cleared.
 */
package com.session.market.ui.store.main.showcase

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.market.BasketHelper
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import java.util.Locale

class UIPanelShowcaseWalletDynamic(context: Context, val marketId: Int) : EventsUtils.BindedRelativeLayout(context) {
	val bh = BasketHelper.instance(marketId)
	var wallet: DataResultDynamic? = null
	val text = TextView(context).also {
		it.setPadding(0, RealSizes.d10, 0, RealSizes.d10)
		PaintsSessia.SetWhite(it, 12)
	}
	var isSynchronizing = false
	val image = ResourceImageLayout(context).also {
		it.svgColor = -1
		it.setResource("ic_shop_present_svg", false)
		it.setPadding(RealSizes.d8, RealSizes.d8, RealSizes.d8, RealSizes.d8)
	}

	init {
		setBackgroundColor(-0x6d33aa)
		val linear = LinearLayout(context)
		linear.orientation = LinearLayout.HORIZONTAL
		linear.addView(image, LPL.create(RealSizes.d44, RealSizes.d44).centerV().get())
		linear.addView(
			text, LPL.createWrap().gravity(Gravity.CENTER_VERTICAL).margins(
				RealSizes.d8, 0, RealSizes.d8
			).get()
		)
		minimumHeight = RealSizes.d50
		addView(linear, LPR.createWrap().center().get())
	}

	private fun setupValues() {
		// A null basket sum marks a sync in progress: the wallet is not re-read, so the previous
		// snapshot keeps showing, and the panel goes gone only if none was ever loaded.
		isSynchronizing = (bh.sum == null)
		if (!isSynchronizing) {
			wallet = bh.walletCV
		}
		val w = wallet
		if (w != null) {
			visible()
			val amount = w.getDouble(0.0, "amount")
			val lockedFunds = w.getDouble(0.0, "locked_funds")
			val basketUse = w.getDouble(0.0, "basket_use")
			// Missing keys count as 0, so rest = amount - locked_funds - basket_use; for example
			// 100 - 20 - 30 gives 50.
			val price = (amount - lockedFunds)
			val rest = price.minus(basketUse)

			val priceProcessed = FormatHelper.getPrice(rest, 3)
			val phoneNumber = w.getString("", "show_code")
			// The localized title is uppercased and split on each "%@" placeholder. Piece 0 is
			// plain, then the price in bold at size 14, then piece 1, show_code and piece 2 in
			// bold. Any missing piece becomes an empty string, so "A %@ B %@ C" yields "A ",
			// price, " B ", code, " C".
			getStr("market_wallet_title").uppercase(Locale.getDefault()).split("%@").apply {
				this@UIPanelShowcaseWalletDynamic.text.text =
					CharsStyler.create().append(getOrNull(0) ?: "").appendBoldWithSize(
						priceProcessed, 14
					).appendBold(getOrNull(1) ?: "")
						.appendBold(phoneNumber)
						.appendBold(getOrNull(2) ?: "")
						.get()
			}
			// Returning here skips the gone() below, which is reached only when there is no
			// wallet.
			return
		}
		gone()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		setupValues()
	}

	override fun handle(code: Int, params: Any?) {
		// Events for other basket helpers are ignored.
		if (bh.ID() == code)
			setupValues()
	}
}
