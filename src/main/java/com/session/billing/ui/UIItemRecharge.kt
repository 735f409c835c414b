/*
 * Renders one row in a list of recharge offers, with an icon, an amount beside a centred balance
 * image, a struck-through pre-discount price and a clickable price button. setData copies values
 * from the item's dynamic data into these views and stores the item and its mark. dispatchDraw
 * reads the mark to paint a corner badge, and handle repaints once that badge's bitmap reports
 * loaded. Clicking the price button reads the stored item and either rechecks purchases or starts
 * a purchase through the active billing component's adapter.
 */
package com.session.billing.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.billing.BillingAdapter
import com.session.billing.ComponentActivityBilling
import com.session.billing.SessiaMarketHelper
import com.session.billing.data.DataItemRecharge
import com.session.core.activity.BaseActivity
import com.session.core.api.getRequestProfile
import com.session.core.data.DataResultProfile
import com.session.core.drawable.DrawableLine
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.BitmapHelper
import com.session.core.utils.ResourceHelper
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.strings.TextUtils2
import com.garraria.ui.ImageLayout
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

@SuppressLint("ResourceType")
class UIItemRecharge(context: Context) : EventsUtils.BindedRelativeLayout(context), ListVisualizer.DataBinder<DataItemRecharge>,
    ListVisualizer.ItemView<DataItemRecharge> {

    /**
     * Set by setData and actualizeData and read only by the click listener, so a click before any
     * binding does nothing.
     */
    internal var dataRecharge: DataItemRecharge? = null
    internal var imageIcon: ImageLayout
    internal var imageSessia: ResourceImageLayout
    internal var textAmount: TextView
    internal var frameCost: RelativeLayout
    internal var textDiscount: TextView
    internal var textCost: TextView
    /**
     * Selects the corner badge: 2 draws "hit_png", 1 draws "best_png", and any other value draws
     * none. It is written at the end of setData.
     */
    internal var mark = 0;
    init {

        imageIcon = ImageLayout(context).also {
            addView(it, LPR.create(RealSizes.d50, RealSizes.d50).centerV().marginLeft(RealSizes.d16).get())
        }
        imageSessia = ResourceImageLayout(context).apply {
            // The id lets textAmount be laid out with leftOf(1), so the amount sits just left of
            // this centred image.
            id = 1
            setResource("sessia_balance_png", false)
        }.also {
            addView(it, LPR.create(RealSizes.d30, RealSizes.d30).center().get())
        }
        textAmount = TextView(context).also {
            Paints.SetText(it,
                "OpenSans-Regular.ttf", 16, Color.BLACK)
            addView(it,
                LPR.createWrap()
                    .leftOf(1)
                    .centerV().marginRight(RealSizes.d5).get())
        }

        // This column is pinned to the row's right edge, with the discount text stacked above the
        // price button.
        val LL = LinearLayout(context)
        LL.orientation = LinearLayout.VERTICAL

        addView(LL, LPR
            .createWrap()
            .right()
            .centerV()
            .marginRight(RealSizes.d16).get())

        frameCost = RelativeLayout(context)
        // This sets the background of the whole row, not of frameCost. frameCost gets its own
        // ripple below.
        setBackgroundDrawable(
            DrawableUtils.Combine(
                ColorDrawable(Color.WHITE),
                DrawableLine()
            )
        )

        textDiscount = TextView(context).also {
            it.minimumWidth = RealSizes.d100
            it.gravity = Gravity.CENTER_HORIZONTAL

            Paints.SetText(it,
                "OpenSans-Regular.ttf", 12, -0x666667)
            LL.addView(it,
                LPL.createWrap().get())
        }

        textCost = TextView(context).also {
            Paints.SetText(it,
                "OpenSans-Regular.ttf", 14, Color.WHITE)
            it.setPadding(RealSizes.d10, RealSizes.d6, RealSizes.d10, RealSizes.d6)
            it.minimumWidth = RealSizes.d100
            it.gravity = Gravity.CENTER_HORIZONTAL
        }
        frameCost.setBackgroundDrawable(
            DrawableUtils.Ripple(
                -13523446,
                -1426063361,
                RealSizes.d5
            )
        )
        LL.addView(frameCost,
            LPL
                .createWrap()
                .marginTop(RealSizes.d1).get())
        // textCost is frameCost's only child, so a click anywhere on the button frame reaches
        // RechargeClickListener.
        frameCost.addView(textCost)

        frameCost.setOnClickListener(RechargeClickListener())
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // badge in the top right corner, depending on the item mark
        val bmp = when (mark) {
            2 -> ResourceHelper.getBitmap("hit_png")
            1 -> ResourceHelper.getBitmap("best_png")
            else -> null
        } ?: return

        val w = measuredWidth
        // The badge is d50 wide and its height keeps the bitmap's aspect ratio. For a 100×60
        // bitmap, h = d50 * 60 / 100. Multiplying before dividing keeps integer precision.
        val h = RealSizes.d50 * bmp.height / bmp.width

        Paints.Rect.set(w - RealSizes.d50, 0, w, h)
        ImageDrawer2.DrawImage(canvas, bmp, Paints.Rect, false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        // Whatever the parent asks, the row is always exactly d60 tall.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(RealSizes.d60, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun changeData(data: DataItemRecharge) {
        // position is not used by setData, so 0 is passed.
        setData(0, data)
    }

    override fun actualizeData(data: DataItemRecharge) {
        // Only the stored item changes; the views keep their old text until setData runs.
        dataRecharge = data
    }

    override fun handle(eventId: Int, arg1: Any?) {
        if (eventId == (ResourceHelper.eventOnLoadBitmap)) {
            // The row repaints only when the bitmap that loaded is the badge its current mark
            // needs.
            if(mark == 2 && ("hit_png" == arg1)){
                    invalidate()
            }
            else if(mark == 1 && ("best_png" == arg1)){
                invalidate()
            }
        }
    }

    override fun setData(position: Int, d: DataItemRecharge) {
        dataRecharge = d
        var str = d.data.getString(null, "price");
        if (str != null) {
            textCost.text = str
            textCost.visibility = View.VISIBLE
        } else {
            textCost.visibility = View.GONE
        }

        var disc = d.data.getDouble(null, "discount");
        var cost = d.data.getDouble(null, "price_amount");
        // Both values are needed because the struck-out figure is their sum, the price before the
        // discount.
        if (disc != null && cost != null) {
            var currency = ""
            try {
                // keeps only the currency sign of the price
                currency = " " + str!!.replace("[,\\.\\d\\s]".toRegex(), "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The symbols are fixed so output does not depend on the device locale: 1234.5 becomes
            // "1 234,50", always with two decimals. For example, discount 50.0 plus price_amount
            // 149.5 gives "199,50".
            val formatter = DecimalFormat()
            val symbols = DecimalFormatSymbols()
            symbols.groupingSeparator = (' ')
            symbols.decimalSeparator = (',')
            formatter.setGroupingSize(3)
            formatter.isGroupingUsed = true
            formatter.decimalFormatSymbols = symbols
            formatter.minimumFractionDigits = 2
            formatter.maximumFractionDigits = 2
            str = formatter.format(disc + cost)
            val ss = SpannableString(str + currency)
            // The strike covers the whole text, currency included.
            ss.setSpan(StrikethroughSpan(), 0, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            textDiscount.text = ss
            textDiscount.visibility = View.VISIBLE
        } else {
            textDiscount.visibility = View.GONE
        }

        var image = d.data.getString(null, "icon");
        // The icon is loaded into imageIcon for every bind, so a recycled row replaces its
        // previous icon.
        BitmapHelper.Load(imageIcon, null, null, image);

        var amount = d.data.getInteger(null, "amount");
        if (amount != null) {
            textAmount.text = TextUtils2.getPrice(amount)
            textAmount.visibility = View.VISIBLE
        } else {
            textAmount.visibility = View.GONE
        }

        // This only updates the field; the badge follows on the next draw of the row.
        mark = d.data.getInteger(0, "mark")!!

    }

    /**
     * Flow: read in_shop_id as the SKU, then find the active billing component's adapter. If the
     * SKU is already purchased, it only calls CheckPurchases. Otherwise it records the item with
     * StartPurchase and then launches the adapter purchase.
     */
    private inner class RechargeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            try {
                val data: DataResultDynamic.DataItemDynamic? = dataRecharge?.data
                if (data != null) {
                    val sku = data.getString("", "in_shop_id")
                    val member_id = (getRequestProfile().getCacheData() as DataResultProfile).member_id
                    val component: ComponentActivityBilling? = ComponentActivityBilling.getActiveComponent()
                    val adapter: BillingAdapter? = component?.adapter
                    // With no active billing component or adapter, the click is ignored.
                    if (adapter != null) {
                        if (adapter.isPurchased(sku))
                            SessiaMarketHelper.CheckPurchases() else {
                            SessiaMarketHelper.StartPurchase(data)
                            // This cast requires the view's context to be a BaseActivity;
                            // otherwise it throws and the catch below handles it.
                            val activity = this@UIItemRecharge.context as BaseActivity
                            adapter.purchase(activity, sku)
                        }
                    }
                }
            } catch (t: Exception) {
                // Any failure in the purchase flow is logged under "ErrorMarket" instead of
                // crashing the click.
                Logger.send("ErrorMarket", t)
            }
        }
    }

}
