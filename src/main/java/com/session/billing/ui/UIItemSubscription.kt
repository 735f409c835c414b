/*
 * Renders one list row for the user's subscription: a status title, the cost beside a balance
 * image, and an extend button. setData reads daysleft and cost from the item's nested
 * "subscription" data and builds the title either as a no-subscription note or as a next-payment
 * line with a pluralised day count. The button asks the registered IBillingHelper's subscription
 * helper to buy. The row height is fixed, and the cost group is nudged right after every layout.
 */
package com.session.billing.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.billing.data.DataItemSubscription
import com.session.core.extensions.getStr
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ISubscriptionHelper
import com.session.core.ui.ResourceImageLayout
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.strings.TextUtils2
import com.garraria.updater.ListVisualizer

@SuppressLint("ResourceType")
class UIItemSubscription(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<DataItemSubscription>,
    ListVisualizer.ItemView<DataItemSubscription> {

    internal var textTitle: TextView
    internal var frameNum: RelativeLayout
    internal var textNum: TextView
    internal var imageNum: ResourceImageLayout
    internal var textBuy: TextView
    init {
        setBackgroundColor(Color.WHITE)
        textTitle = TextView(context).also {
            Paints.SetText(it, "OpenSans-SemiBold.ttf", 12, -0x1000000)
            addView(it, LPR.createWrap().centerV().marginLeft(RealSizes.d16).get())
        }
        frameNum = RelativeLayout(context).also {
            // The right margin is half the screen width minus d45. On a 1080-px-wide screen that
            // is 540 - d45 px, which places the cost group near the row's middle.
            addView(it, LPR.createWrap().right().centerV().marginRight((ScreenUtils.getW() / 2 - RealSizes.d45).toInt()).get())
        }
        textNum = TextView(context).apply {
            // The id is the anchor for imageNum's rightOf(1), keeping the balance icon just after
            // the number.
            id = 1;
            setPadding(0, 0, 0, 0)
            Paints.SetText(this,
                "OpenSans-SemiBold.ttf", 16, -13523446)

        }.also {
            frameNum.addView(it,
                LPR.createWrap()
                    .centerV().get())
        }
        imageNum = ResourceImageLayout(context).apply {
            is_clear_on_detach = false;
            setOpaque(false);
            setResource("sessia_balance_png", false)
        }
        frameNum.addView(imageNum,
            LPR
                .create(RealSizes.d28, RealSizes.d28)
                .rightOf(1)
                .marginLeft(RealSizes.d5)
                .centerV().get())

        val buttonFrame = RelativeLayout(context)
        textBuy = TextView(context).also {
            Paints.SetText(it,
                "OpenSans-Regular.ttf", 14, Color.WHITE)
            it.setPadding(RealSizes.d10, RealSizes.d6, RealSizes.d10, RealSizes.d6)
            // The label is set once here; setData never changes it.
            it.text = ScreenUtils.getStr("subscription_button_extend")
        }
        buttonFrame.setBackgroundDrawable(
            DrawableUtils.Ripple(
                -13523446,
                -1426063361,
                RealSizes.d5
            )
        )
        addView(buttonFrame, LPR
            .createWrap()
            .centerV()
            .marginRight(RealSizes.d16)
            .right().get())
        buttonFrame.addView(textBuy)
        // The helper is looked up on each click. If no IBillingHelper is registered or it has no
        // subscription helper, the click does nothing.
        buttonFrame.setOnClickListener {
                val h = Helpers.get(
                    IBillingHelper::class.java)
                if (h != null) {
                    val helper: ISubscriptionHelper? = h.subscriptionHelper
                    if (helper != null)
                        helper.buySubscription()
                }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // super.onLayout first re-positions frameNum from its layout params, so this d10 shift
        // lands on a fresh position each pass and does not build up across layouts.
        frameNum.offsetLeftAndRight(RealSizes.d10)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        // Whatever the parent asks, the row is always exactly d60 tall.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(RealSizes.d60, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun changeData(data: DataItemSubscription) {
        // position is not used by setData, so 0 is passed.
        setData(0, data)
    }

    override fun setData(position: Int, d: DataItemSubscription) {
        // When data is null, both reads give null. A null or zero days value shows the
        // no-subscription title.
        val days = d.data?.getInteger(0, "subscription", "daysleft")
        val cost = d.data?.getInteger(null, "subscription", "cost")
        if(cost != null){
            // A missing cost clears the number but leaves the balance icon visible.
            textNum.text = ""+TextUtils2.getPrice(cost)
        } else textNum.text = ""
        if (days == null || days == 0) {
            textTitle.text = CharsStyler.create(ScreenUtils.getStr("no_subscription"), -0x666667).get()
        } else {
            var plural = ScreenUtils.getStr("next_payment_after")
            // For example, days = 3 fills the format with "3 " followed by whichever of the three
            // day forms TextUtils2.plurals picks for 3.
            plural = String.format(plural,
                days.toString() + " " + TextUtils2.plurals(days, getStr("days_1x"),
                    getStr("days_2x"), getStr("days_5x")))
            // The title takes two lines, the next_payment label and then the formatted sentence.
            textTitle.text = CharsStyler.create(ScreenUtils.getStr("next_payment") + "\n", -0x666667)
                .append(plural)
                .get()
        }
    }

    /**
     * Left empty, so a refresh of the item's data does not change what the row shows until setData
     * runs.
     */
    override fun actualizeData(data: DataItemSubscription) {
    }


}
