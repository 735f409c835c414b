/*
 * A placeholder list item shown when there is no subscription: an image, a title, a description
 * and a button that asks the billing helper to validate the subscription. handle listens for
 * subscription events, and on a successful result with arguments it asks the enclosing recycling
 * list to update itself. As a list item it measures itself to fill its grandparent's height minus
 * the item margin, so setData must run before the first measure.
 */
package com.session.billing.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.billing.BillingApi
import com.session.billing.data.DataItemNoSubscription
import com.session.core.AppConst
import com.session.core.interfaces.IBillingHelper
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.nav.UIButtonMigration
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.recycle.UIArrayRecycle
import com.garraria.recycle.UIRequestRecycle
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

class UIItemNoSubscription(context: Context) : EventsUtils.BindedRelativeLayout(context), ListVisualizer.ListItemView<DataItemNoSubscription> {

    internal var linearLayout: LinearLayout
    internal var image: ResourceImageLayout
    internal var text: TextView
    internal var desc: TextView
    internal var button: UIButtonMigration
    internal lateinit var data: DataItemNoSubscription

    /**
     * Cached item height; 0 means it has not been computed yet. Once set, it is not recomputed if
     * the container later changes size.
     */
    internal var h = 0

    /**
     * When false, the view is measured normally instead of being stretched to the container
     * height.
     */
    protected var isItem = true


    override fun handle(id: Int, param: Any?) {
        // Results with no arguments are ignored; only a successful subscription event with
        // arguments triggers a reload.
        if (BillingApi.subscription.hasOKEvent(id) && BillingApi.subscription.getResultFromParam(param).args.size > 0) {
            val s = UIArrayRecycle.Search(this)
            if (s is UIRequestRecycle) {
                s.requestUpdate()
            }
        }
    }

    init {

        setBackgroundColor(-0x1)

        linearLayout = LinearLayout(context)

        linearLayout.orientation = LinearLayout.VERTICAL
        image = ResourceImageLayout(context)
        linearLayout.addView(image, LPL.create(RealSizes.d200, RealSizes.d170).gravity(Gravity.CENTER_HORIZONTAL).get())
        image.setResource("baba_lucky_png", false)

        text = TextView(context)
        Paints.SetText(text, "OpenSans-Regular.ttf", 18, 0xFF9957EC.toInt())
        text.setText(ScreenUtils.getStr("no_subscription_title"))
        linearLayout.addView(text, LPL.createWrap().marginTop(0).gravity(Gravity.CENTER_HORIZONTAL).get())

        desc = TextView(context)
        desc.setGravity(Gravity.CENTER_HORIZONTAL)
        Paints.SetText(desc, "OpenSans-Regular.ttf", 14, Color.BLACK)
        desc.setText(ScreenUtils.getStr("no_subscription_text"))
        linearLayout.addView(desc, LPL.createWrap().margins(RealSizes.d60, RealSizes.d5, RealSizes.d60).gravity(Gravity.CENTER_HORIZONTAL).get())

        button = UIButtonMigration(getContext())
        button.setText(ScreenUtils.getStr("no_subscription_button"))
        linearLayout.addView(button,
                LPL.create(RealSizes.d170, AppConst.HeightButton).marginTop(RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get())

        // If no IBillingHelper or subscription helper is available, the tap does nothing.
        button.setOnClickListener {
            val billingHelper = Helpers.get(IBillingHelper::class.java)
            billingHelper?.subscriptionHelper?.validateSubscription()

        }
        addView(linearLayout, LPR.createWrap().center().get())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isItem) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // as a list item, fill the height of the list's container minus the item margin
        if (h == 0) {
            // This assumes the view has a parent and a grandparent, and that the grandparent is a
            // View measured before this item. For example, a grandparent height of 1200 with
            // data.margin 32 gives h = 1168.
            val p = parent
            val pp = p.parent
            h = (pp as View).measuredHeight - data.margin
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    }

    override fun setData(p: Int, data: DataItemNoSubscription) {
        this.data = data
    }

}
