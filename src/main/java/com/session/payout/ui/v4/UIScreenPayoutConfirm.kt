/*
 * Builds the payout confirmation screen: a title, a rounded card with the payout method, card text
 * and an amount breakdown, and a warning, followed by a continue button. All text is composed
 * once, at construction, from the PayoutParamsV2 passed in. Pressing the button submits the payout
 * through one of two APIs, chosen by isBusinessWay. The block passed to showProgress then pushes
 * UIScreenPayoutSuccess onto the enclosing nav shell and tags each TaggableView on the shell's
 * stack with IgnoreStack.
 */
package com.session.payout.ui.v4

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.createGridRoundDrawable
import com.session.core.dialog.showProgress
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tests
import com.session.core.utils.medium
import com.session.core.utils.regular
import com.session.payout.ui.PayoutParamsV2
import com.session.payout.ui.TaggableView
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.shorts.LPR
import java.math.BigDecimal

@SuppressLint("ViewConstructor")
class UIScreenPayoutConfirm(
	context: Context,
	private val payoutParams: PayoutParamsV2
): BaseScreen(context), TaggableView {
	private val titleView: TextView = TextView(context).apply {
		gravity = Gravity.CENTER_HORIZONTAL
		setText(chars().medium().size(18).color(0xff000000.toInt()).text(getStr("payout_confirm_check_title")))
	}
	private val destinationInfoView: TextView = TextView(context).apply {
		// The method name is drawn in medium weight, then a gap, then cardText in regular weight.
		setText(chars().size(18).color(0xff000000.toInt()).medium().text(payoutParams.methodName).space(RealSizes.d16).regular().text(payoutParams.cardText))
	}
	private val payoutSumView: TextView = TextView(context).apply {
		gravity = Gravity.CENTER_HORIZONTAL
		// Amounts go through BigDecimal, so the commission and conversion products are computed in
		// decimal arithmetic. A null commission counts as 0.0, which makes the commission amount
		// zero and the net amounts equal to the gross ones.
		val payoutValueAsBigDecimal = BigDecimal(payoutParams.valueSum)
		val commissionAsBigDecimal = BigDecimal(payoutParams.commission ?: 0.0)
		// The first part always shows the gross valueSum and then the commission line. The "%.2f"
		// placeholders are removed from the localized strings, and the values are appended as
		// price text instead. The commission amount is valueSum × commission, e.g. 100 × 0.02 = 2.
		setText(
			chars().medium().size(17).color(0xff000000.toInt()).text(getStr("payout_scr_amount_et_title")).space(RealSizes.d12)
				.size(24).appendPriceText(payoutParams.valueSum, payoutParams.strCurrency, style = DataPriceStyle()).space(RealSizes.d14)
				.regular().size(16).color(0xff999999.toInt())
				.text(getStr("commission_from").replace("%.2f", ""))
				.appendPriceText(payoutParams.valueSum, payoutParams.strCurrency)
				.text(" ${getStr("totals").replace("%.2f", "")}").appendPriceText(payoutValueAsBigDecimal.multiply(commissionAsBigDecimal).toDouble(), payoutParams.strCurrency)
				.apply {
					// The builder is extended in place with the conversion details
					if (payoutParams.strCurrency != payoutParams.strDestCurrency) {
						// This part is added only when the source and destination currency codes
						// differ. The converted gross is valueSum × destinationRate, the
						// commission is the same fraction of it, and the net is shown in both
						// currencies. For example, valueSum 100, rate 90 and commission 0.02 give
						// 9000 gross, 180 commission and 8820 net in the destination currency,
						// with 98 in the source currency in parentheses; the shown percentage is
						// 0.02 × 100 = 2%.
						val payoutSumInDestinationCurrency = (payoutValueAsBigDecimal.multiply(BigDecimal(payoutParams.destinationRate)))
						val commissionInDestinationCurrency = payoutSumInDestinationCurrency.multiply(commissionAsBigDecimal)
						val payoutSumInDestinationCurrencyWithoutCommission = payoutSumInDestinationCurrency.subtract(commissionInDestinationCurrency)
						val commissionInCurrency = payoutValueAsBigDecimal.multiply(commissionAsBigDecimal)
						val payoutSumInCurrencyWithoutCommission = payoutValueAsBigDecimal.subtract(commissionInCurrency)
						medium().space(RealSizes.d16).size(16).color(0xff000000.toInt())
							.text(getStr("total_at_the_rate_of") + " ")
							.appendPriceText(1, payoutParams.strCurrency)
							.text(" = ")
							.appendPriceText(payoutParams.destinationRate, payoutParams.strDestCurrency)
							.text(" ,").space(RealSizes.d4)
							.text(getStr("and_taking_into_account_the_commission") + " " + FormatHelper.getPrice(commissionAsBigDecimal.toDouble() * 100) + "%")
							.space(RealSizes.d20)
							.size(25).color(0xff9266e4.toInt())
							.appendPriceText(payoutSumInDestinationCurrencyWithoutCommission.toDouble(), payoutParams.strDestCurrency, style = DataPriceStyle())
							.size(22).color(0xff999999.toInt())
							.text(" (").appendPriceText(payoutSumInCurrencyWithoutCommission.toDouble(), payoutParams.strCurrency).text(")")
					}
				}
		)
	}
	private val warningView: TextView = TextView(context).apply {
		gravity = Gravity.CENTER_HORIZONTAL
		setText(chars().regular().size(17).color(0xff000000.toInt()).text(getStr("payout_confirm_warning")))
	}
	private val button: UIButtonMigration = getUIButton().apply {
		setText(getStr("continue_"))
		click {
			// When Tests.PayoutButtonActive is set, no request is sent and the success screen is
			// pushed at once, with the same stack tagging as after a real request.
			if (Tests.PayoutButtonActive) {
				this@apply.searchNavShell()?.apply {
					addContent(UIScreenPayoutSuccess(context, payoutParams))
					stack.forEach {
						(it as? TaggableView)?.setTag(UIBaseNavShell.IgnoreStack)
					}
				}
				return@click
			}

			// Business payouts go to personalStorePayoutApi, whose args leave out methodId;
			// otherwise payoutApi receives currencyId, methodId, destinationId and valueSum. The
			// trailing block handed to showProgress is where the success screen is added.
			showProgress(
				if (payoutParams.isBusinessWay) getApi().personalStorePayoutApi.addPayout else getApi().payoutApi.addPayout,
				if (payoutParams.isBusinessWay) getApi().personalStorePayoutApi.argsAddPayout(payoutParams.currencyId, payoutParams.destinationId, payoutParams.valueSum)
				else getApi().payoutApi.argsAddPayout(payoutParams.currencyId, payoutParams.methodId, payoutParams.destinationId, payoutParams.valueSum)
			) {
				// If searchNavShell returns null, nothing is pushed or tagged. This screen is
				// itself a TaggableView, so it is tagged as well if it is on the stack.
				this@apply.searchNavShell()?.apply {
					addContent(UIScreenPayoutSuccess(context, payoutParams))
					stack.forEach {
						(it as? TaggableView)?.setTag(UIBaseNavShell.IgnoreStack)
					}
				}
			}
		}
	}
	init {
		// The title is added first, then the card placed below it, then the warning placed below
		// the card. Each below() refers to a view added earlier.
		getUILinear().apply {
			// Title
			addView(titleView, LPR.createMW().margin(RealSizes.d16).marginTop(RealSizes.d24).get())

			// Destination and sum info
			val layout = RelativeLayout(context).apply {
				background = createGridRoundDrawable()
				// Clipping to the outline keeps the card's children inside the shape of its
				// rounded background.
				setClipToOutlineSafe(true)
				addView(
					destinationInfoView,
					LPR.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get()
				)
				// Inside the card, the amount breakdown sits below the destination line.
				addView(
					payoutSumView,
					LPR.createMW().below(destinationInfoView).margin(RealSizes.d24).get()
				)
			}
			addView(layout, LPR.createMW().below(titleView).margin(RealSizes.d16).marginTop(RealSizes.d4).get())

			// Warning
			addView(
				warningView,
				LPR.createMW().below(layout).margin(RealSizes.d32).marginTop(RealSizes.d8).get()
			)
		}
	}
	override fun getTitle(): CharSequence? = getStr("withdraw_funds_title")
}
