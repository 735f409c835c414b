/*
 * Builds a payout amount screen that shows the card image and balance, the payout destination with
 * a delete action, an amount editor with a commission and limits message, and a continue button.
 * The shared PayoutParamsV2 object is both input and output: invalidateAmount writes valueSum into
 * it, and in test mode the destination currency and rate too, and the same object is handed to
 * UIScreenPayoutConfirm. Each change in the price editor runs invalidateAmount, which rebuilds the
 * message and then calls checkButtonState. Init builds every view before its final
 * invalidateAmount call, because that call reads priceEditor, textSumCommission and button.
 */
package com.session.payout.ui.v4

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.Args
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.ui.UIPriceEditor
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tests
import com.session.core.utils.medium
import com.session.core.utils.regular
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.interfaces.api
import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.payout.ui.PayoutParamsV2
import com.session.payout.ui.TaggableView
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor", "SetTextI18n")
class UIScreenPayoutAmount(context: Context, private val payoutParams: PayoutParamsV2) : BaseScreen(context), TaggableView {

    override fun getTitle(): CharSequence
        = getStr("withdraw_funds_title")

    private val cardImageView: BitmapPaintGetterView
    private val balanceTitleView: TextView
    private val destinationInfoView: TextView
    private val destinationDelete: TextView
    /**
     * Source of the amount. Each change re-parses the price into payoutParams.valueSum through
     * invalidateAmount.
     */
    private val priceEditor: UIPriceEditor
    /**
     * Holds the commission, warning and limit message, which is rebuilt on each amount change.
     */
    private val textSumCommission: TextView
    private val button: UIButtonMigration

    init {
        cardImageView = BitmapPaintGetterView(context).apply {
            fixedProportion = 1.4705882f
            payoutParams.cardImageUrl?.let { getter.setUrl(it) }
            setBackgroundSafe(DrawableUtils.Round(0, RealSizes.f8))
            setClipToOutlineSafe(true)
        }

        balanceTitleView = TextView(context).apply {
            text = regular(chars())
                .appendPriceText(payoutParams.balance, payoutParams.strCurrency, 26, Color.BLACK, DataPriceStyle())
                .space(RealSizes.d4).color(Color.BLACK).size(14)
                .text(getStr("balance").uppercase())
        }

        destinationInfoView = TextView(context).apply {
            text = regular(
                medium(
                    chars().size(16).color(Color.BLACK)
                ).text(payoutParams.methodName).space(RealSizes.d16)
            ).text(payoutParams.cardText)
        }

        destinationDelete = TextView(context).apply {
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, 0xFF999999.toInt())
            text = getStr("dialog_bt_delete").uppercase()
            click {
                DialogMessage.showAreUSureDialog(context, getStr("dialog_bt_delete"), payoutParams.cardText) {
                    // The delete call goes to the personal store payout API when isBusinessWay is
                    // set, and to the regular payout API otherwise, keyed by destinationId.
                    val method = if (payoutParams.isBusinessWay) api.personalStorePayoutApi.deleteDestination else api.payoutApi.deleteDestination
                    showProgress(method, Args(payoutParams.destinationId)) {
                        // The showProgress callback sends Events.requestBack, which leaves this
                        // screen.
                        sendEvent(Events.requestBack)
                    }
                }
            }
        }

        priceEditor = UIPriceEditor(context).apply {
            currency = payoutParams.strCurrency
            onPriceChanged = { invalidateAmount() }
        }

        textSumCommission = TextView(context).apply {
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, Color.BLACK)
        }

        button = getUIButton().apply {
            // This starting state is replaced at the end of init, when invalidateAmount calls
            // checkButtonState.
            isEnabled = Tests.PayoutButtonActive
            text = getStr("continue_")
            // The same payoutParams instance is passed on, so the confirm screen sees the valueSum
            // last written by invalidateAmount.
            click { toContent(UIScreenPayoutConfirm(context, payoutParams)) }
        }

        val topLayout = RelativeLayout(context).apply {
            addView(cardImageView, LPR.create(RealSizes.d110, LPR.WRAP.toInt()).get())
            addView(balanceTitleView, LPR.createMW().rightOf(cardImageView).marginLeft(RealSizes.d16).centerV().get())
        }

        val destinationLayout = IKeyboardCloserExcludeViewRelativeLayout(context).apply {
            background = AppConstKt.createGridRoundDrawable()
            setClipToOutlineSafe(true)
            // The delete label is pinned to the right. The info text is laid out to its left, so
            // long method or card text cannot run under it.
            addView(destinationDelete, LPR.createWrap().margins(RealSizes.d5, RealSizes.d20, RealSizes.d16, RealSizes.d10).right().get())
            addView(destinationInfoView, LPR.createMW().leftOf(destinationDelete).margin(RealSizes.d16).get())

            addView(
                RelativeLayout(context).apply {
                    addView(priceEditor, LPR.createMW().get())
                    addView(textSumCommission, LPR.createWrap().below(priceEditor).marginTop(RealSizes.d10).get())
                },
                LPR.createMW().below(destinationInfoView).margin(RealSizes.d16).marginTop(0).get()
            )
        }

        getUILinear().apply {
            addView(topLayout, LPL.createMW().margin(RealSizes.d16).marginTop(RealSizes.d16).get())
            addView(destinationLayout, LPL.createMW().margin(RealSizes.d16).get())
        }

        // Sets the message and button state for the editor's starting value before any user edit.
        invalidateAmount()
    }

    private fun checkButtonState() {
        // The sum must be positive and within the inclusive range. With methodMin 10 and methodMax
        // 500, a sum of 5 fails, 10 passes and 500 passes, and 0 fails even when methodMin is 0.
        val sumIsGoodValue = payoutParams.valueSum > 0 && payoutParams.methodMin <= payoutParams.valueSum && payoutParams.valueSum <= payoutParams.methodMax
        button.isEnabled = Tests.PayoutButtonActive || sumIsGoodValue
    }

    private fun invalidateAmount() {
        // valueSum is reset first, so if getPrice throws, valueSum stays 0 and the final
        // checkButtonState disables the button unless the test flag is on.
        payoutParams.valueSum = 0.0
        try {
            payoutParams.valueSum = priceEditor.getPrice()
            val commission = payoutParams.commission
            if (commission != null) {
                // This test flag overwrites the destination currency and rate on the shared params
                // before they are used below.
                if (Tests.PayoutConversion) {
                    payoutParams.strDestCurrency = "KICKS"
                    payoutParams.destinationRate = 0.6
                }

                val summaWithRate = payoutParams.valueSum * payoutParams.destinationRate
                // commission is a fraction of the converted sum. With valueSum 100, rate 0.6 and
                // commission 0.05: summaWithRate is 60, delta is 60 - 3 = 57, and the shown
                // percent is 5.
                val delta = summaWithRate - commission * summaWithRate
                val strCommissionPercent = FormatHelper.getPrice(commission * 100)

                val text = CharsStyler.create()

                // Sums below 0.01 show only the commission percent and the minimum amount. This
                // branch returns early, so it calls checkButtonState itself, because the call at
                // the end of the method is skipped.
                if (payoutParams.valueSum < 0.01) {
                    // The placeholder text is stripped from the label so the percent can be
                    // appended after it.
                    text.append(getStr("withdraw_commission").replace("%.2f %@", "") + " " + strCommissionPercent + "%\n")
                    text.append(getStr("payout_minimum_amount") + " ", -0x2AA8BB)
                    text.appendPriceText(payoutParams.methodMin, payoutParams.strCurrency, 14, -0x2AA8BB)
                    textSumCommission.text = text.get()
                    checkButtonState()
                    return
                } else {
                    text.append(getStr("warning"), -0x6D991C).append(" ")
                    // All placeholders are normalised to %s, then the string is split on them. The
                    // pieces are joined with the percent and then the net amount, and getOrNull
                    // keeps a string with fewer pieces from throwing.
                    val parts = getStr("withdraw_commission_text").replace("%.2f", "%s").replace("%@", "%s").replace("%%", "%").split("%s")
                    text.append(parts[0])
                    text.append(strCommissionPercent)
                    text.append(parts.getOrNull(1).orEmpty())
                    text.appendPriceText(delta, payoutParams.strDestCurrency, 14, -0x1000000)
                    text.append(parts.getOrNull(3).orEmpty())
                    // Only one limit warning is shown: the minimum is checked first, and the
                    // maximum only when the sum is not below the minimum.
                    if (payoutParams.valueSum < payoutParams.methodMin) {
                        // The limit amount is inserted after the first piece of the split string,
                        // in the currency of the source balance rather than the destination
                        // currency.
                        val spl = getStr("payout_scr_amount_warning_min").replace("%@", "%d").split("%d")
                        text.append("\n")
                        text.append(spl[0], -0x2AA8BB)
                        text.appendPriceText(payoutParams.methodMin, payoutParams.strCurrency, 14, -0x2AA8BB)
                        text.append(spl.getOrNull(2).orEmpty(), -0x2AA8BB)
                    } else if (payoutParams.valueSum > payoutParams.methodMax) {
                        val spl = getStr("payout_scr_amount_warning_max").replace("%@", "%d").split("%d")
                        text.append("\n")
                        text.append(spl[0], -0x2AA8BB)
                        text.appendPriceText(payoutParams.methodMax, payoutParams.strCurrency, 14, -0x2AA8BB)
                        text.append(spl.getOrNull(2).orEmpty(), -0x2AA8BB)
                    }
                }

                textSumCommission.text = text.get()
            } else textSumCommission.text = ""
        } catch (ex: Throwable) {
            // Any failure here is only logged. The message keeps its previous text, and the button
            // state is still rechecked below.
            ex.printStackTrace()
        }

        // Reached both when commission is null, which leaves the message empty, and when the full
        // message was built.
        checkButtonState()
    }

}
