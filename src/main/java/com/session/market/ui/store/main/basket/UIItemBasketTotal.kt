/*
 * Draws a fixed-height basket total bar: a summary text with the checkout button to its right, and
 * a centred spinner shown while the sum is unknown. setData reads the store from the view's tag,
 * binds the BasketHelper for that store's id and fills the text. After that, handle refills the
 * text whenever an event carries that helper's ID. setupText totals the basket lines itself and
 * passes them, with the item's sum and the store's currency and show code, to
 * MarketHelper.fillShowcasePriceText. onDraw paints a white background and a thin top line beneath
 * the children.
 */
package com.session.market.ui.store.main.basket

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.session.core.UIButtonGradientSmallSmall
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.BaseBindedViewItem
import com.garraria.updater.DataResultDynamic

class UIItemBasketTotal(context:Context) : BaseBindedViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        val heightConst = RealSizes.d75
        private val progressSize = RealSizes.d30
    }

    @SuppressLint("ResourceType")
    private val text = TextView(context).apply {
        gravity = Gravity.CENTER
        PaintsSessia.SetBlack(this,16)
        setPadding(0, 0, 0, RealSizes.d5)
        minWidth = RealSizes.d150
    }

    private val progress = View(context).apply {
        SpinnerDrawable.Set(this, -10404866)
    }

    @SuppressLint("SetTextI18n")
    internal val button = UIButtonGradientSmallSmall(context).apply {
        setText(getStr("market_checkout_button"))

        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.WHITE)

        maxWidth = RealSizes.d200
    }

    /**
     * bh is assigned only in setData. handle checks isInitialized because events can arrive before
     * the first bind.
     */
    private lateinit var bh: BasketHelper
    /**
     * While this is null, setupText leaves the text, button and spinner untouched.
     */
    private var dataStore: DataResultDynamic? = null

    init {
        // Without this, the ViewGroup skips onDraw, and the background and top line would not be
        // painted.
        setWillNotDraw(false)

        addView(text, LPR.create(LPR.WRAP.toInt(), LPR.MATCH.toInt()).margins(RealSizes.d10,0,RealSizes.d10).get())
        addView(button, LPR.createMW().rightOf(text).marginRight(RealSizes.d10).centerV().get())



        addView(progress, LPR.create(progressSize, progressSize).center().get())
    }

    private fun setupText() {
        val store = dataStore
        val basket = bh
        if (store != null) {
            val dataSum = data.getDouble(null, "sum")
            // A null sum means the total is not ready yet: the text is cleared and the spinner
            // replaces the button.
            if (dataSum != null) {
                var sumcy    = 0.0
                var sumBonus = 0.0
                var sumMSRPD = 0.0

                // Lines with isCustomCurrency are skipped. Every other line adds count times each
                // price, and a missing retail or cv price counts as 0. For example, count 2 with
                // price_cv 1.5 adds 3.0 to sumcy.
                for(i in basket.itemList) {
                    if (!i.isCustomCurrency) {
                        sumMSRPD += i.count * (i.retail_price ?: 0.0)
                        sumcy += i.count * (i.price_cv ?: 0.0)
                        sumBonus += i.count * i.cost
                    }
                }
                // A content_cv_sum carried in the data wins; the locally summed sumcy is only the
                // fallback.
                val data_sumcy = data.getDouble(sumcy, "content_cv_sum")

                val styler = CharsStyler.create().also {
                    it.appendWithSize("${ScreenUtils.getStr("market_product_total").uppercase()}\n", 16)

                    MarketHelper.fillShowcasePriceText(
                        it,
                        dataSum, sumBonus, sumMSRPD, data_sumcy,
                        store.getString(null,"currency"),
                        store.getString(null,"cv_showcode"),
                        16 , 12, 12,true,
                    )
                }

                text.text = styler.get()

                gone(progress)
                visible(button)
            } else {
                text.text = ""

                visible(progress)
                invisible(button)
            }
        }
    }

    override fun handle(integer: Int, o: Any?) {
        if (::bh.isInitialized) {
            if (bh.ID() == integer)
                setupText()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val rect = Paints.Rect
        // One rect is reused: first it covers the whole view, then a strip RealSizes.d1 tall along
        // the top edge.
        rect.set(0,0,measuredWidth, measuredHeight)
        val p = Paints.FillPaint
        p.color = Color.WHITE
        canvas.drawRect(rect, p)

        rect.set(0,0,measuredWidth, RealSizes.d1)
        p.color = -1642753
        canvas.drawRect(rect, p)

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always heightConst, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(heightConst))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        dataStore = tag as? DataResultDynamic
        // A missing tag or id gives id 0, so the helper for id 0 is bound.
        val id = dataStore?.getInteger(0, "id") ?: 0
        bh = BasketHelper.instance(id)

        setupText()
    }
}
