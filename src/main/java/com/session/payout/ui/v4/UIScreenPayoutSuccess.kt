/*
 * Shows the result screen after a payout request. The upper part holds a checkbox icon, a message
 * and the received amount in white. The lower part is a white block with a second message and an
 * image, and there is a button that sends Events.requestBack. The screen tags itself IgnoreStack
 * when it is created. It turns off the default screen rounding and instead draws the rounded edge
 * itself, at the top of the white block, in dispatchDraw.
 */
package com.session.payout.ui.v4

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.Events
import com.session.core.drawScreenRound
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getDisplayHeight
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.sendEvent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.utils.medium
import com.session.core.utils.regular
import com.session.payout.ui.PayoutParamsV2
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.shorts.LPR
import java.math.BigDecimal

class UIScreenPayoutSuccess(context: Context, private val payoutParams: PayoutParamsV2): BaseScreen(context) {
	override fun getTitle(): CharSequence = getStr("withdraw_funds_title")
	/**
	 * The top bar background offset is the full display height.
	 */
	override fun getTopbarBackgroundOffset(): Int = getDisplayHeight()
	override fun isDrawScreenRound(): Boolean = false
	private val checkboxView: BitmapPaintGetterView = BitmapPaintGetterView(context).apply {
		crop = false
		getter.setResource("payout_checkbox_svg", svgColor = 0xFFFFFFFF.toInt())
	}
	private val topMessageTextView: TextView = TextView(context).apply {
		gravity = Gravity.CENTER_HORIZONTAL
		setText(chars().medium().size(17).color(0xFFFFFFFF.toInt()).text(getStr("payout_success_top_message")))
	}
	private val sumView: TextView = TextView(context).apply {
		setBackgroundSafe(DrawableUtils.Round(536870911, RealSizes.f8))
		gravity = Gravity.CENTER
		// Shows the amount received in the destination currency. When the currencies differ, it is
		// valueSum × destinationRate minus commission times that product: 100 × 90 = 9000, less
		// 9000 × 0.02 = 180, gives 8820. When they are equal, valueSum is shown without
		// subtracting the commission.
		setText(
			chars().regular().appendPriceText(
				number = if (payoutParams.strCurrency != payoutParams.strDestCurrency) {
					val commissionAsBigDecimal = BigDecimal(payoutParams.commission ?: 0.0)
					val payoutValueAsBigDecimal = BigDecimal(payoutParams.valueSum)
					(payoutValueAsBigDecimal.multiply(BigDecimal(payoutParams.destinationRate)))
						.run { subtract(this.multiply(commissionAsBigDecimal)) }
						.toDouble()
				} else payoutParams.valueSum,
				currencyCode = payoutParams.strDestCurrency,
				textSizeParam = 26,
				colorParam = 0xFFFFFFFF.toInt(),
				style = DataPriceStyle()
			)
		)
	}
	private val bottomMessageTextView: TextView = TextView(context).apply {
		gravity = Gravity.CENTER_HORIZONTAL
		setText(chars().medium().size(16).color(0xFF000000.toInt()).text(getStr("payout_expect_funds")))
	}
	private val babaView: BitmapPaintGetterView = BitmapPaintGetterView(context).apply {
		crop = false
		fixedProportion = 1.0f
		getter.setResource("baba_all_good_spots_bkgr")
	}
	private val bottomContainer: RelativeLayout = RelativeLayout(context)
	init {
		// This is the same tag the confirmation screen gives to the TaggableViews on the stack.
		tag = UIBaseNavShell.IgnoreStack
		val layout = RelativeLayout(context).apply {
			addView(checkboxView, LPR.create(RealSizes.d30, RealSizes.d22).marginTop(RealSizes.d20).centerH().get())
			addView(topMessageTextView, LPR.createMW().below(checkboxView).margin(RealSizes.d20).get())
			addView(sumView, LPR.create(RealSizes.d60).below(topMessageTextView).margins(RealSizes.d60, RealSizes.d12, RealSizes.d60, RealSizes.d32).get())
		}
		addView(
			layout,
			LPR.createMW().get()
		)
		bottomContainer.apply {
			setBackgroundColor(0xFFFFFFFF.toInt())
			addView(bottomMessageTextView, LPR.createMW().margin(RealSizes.d32).marginBottom(RealSizes.d16).get())
			addView(babaView, LPR.create(RealSizes.d200, LPR.WRAP.toInt()).below(bottomMessageTextView).centerH().get())
		}
		// The white block is placed below the upper layout, and its top edge is where dispatchDraw
		// draws the rounding.
		addView(bottomContainer, LPR.create().below(layout).get())
		// The button is not stored in a field. Its click only sends Events.requestBack rather than
		// changing the nav stack directly.
		getUIButton().apply {
			setText(getStr("payout_button_go_back"))
			click {
				Events.requestBack.sendEvent()
			}
		}
	}
	/**
	 * The rounding is drawn after the children, so it lies over them. Its position follows
	 * bottomContainer.top as laid out at draw time.
	 */
	override fun dispatchDraw(canvas: Canvas) {
		super.dispatchDraw(canvas)
		drawScreenRound(canvas, top = bottomContainer.top)
	}
}
