/*
 * Shows one basket entry as a row with the product image, name, price, a minus/count/plus control
 * and a delete button, all laid out in code in init. The view's tag must hold a DataResultDynamic
 * before binding, because setData reads the basket id from it to pick a BasketHelper and setPrice
 * reads a showcode value from it. setData does the full bind and then hands off to changeData,
 * which refreshes price and count and animates count changes measured against lastCount. Button
 * taps pass the bound product id and currency flag to the basket helper, and handle pulls the
 * matching item back out of the basket when that basket reports a change.
 */
package com.session.market.ui.market

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.ui.FitImageLayout
import com.session.core.ui.ResourceIcon
import com.session.core.utils.BitmapHelper
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.market.BasketHelper
import com.session.market.MarketDrawableIds
import com.session.market.MarketHelper
import com.session.market.data.DataBasketNewItem
import com.garraria.AnimationUtils
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseBindedViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class UIItemBasketRow(context: Context) : BaseBindedViewItem<DataBasketNewItem>(context), EventsUtils.IEventHandler {

    private val imageLayout = FitImageLayout(context)
    private val textName = TextView(context)
    private val textPrice = TextView(context)

    private val linearLayout = LinearLayout(context)

    private val imageMinus = ImageView(context)
    private val imagePlus = ImageView(context)
    private val textCount = TextView(context).apply { PaintsSessia.SetBlack(this, 18) }

    private val imageDelete = ImageView(context)
    private val colorRedConst = -0x22bebf
    /**
     * Assigned only in setData, but handle, setupPlusButton and every click listener read it, so
     * any of them running before the first setData throws UninitializedPropertyAccessException.
     */
    private lateinit var basketHelper: BasketHelper

    /**
     * Count shown by the previous bind; changeData compares the new count with it to decide
     * whether to animate and in which direction.
     */
    private var lastCount: Int = 0
    /**
     * Custom-currency items show custom_price labelled with show_custom_currency, falling back to
     * custom_currency and then an empty label; all other items go through MarketHelper with the
     * cost, price, retail and cv fields plus cv_showcode from the view's tag.
     */
    private fun setPrice(data: DataBasketNewItem) {
        // A tag that is not a DataResultDynamic throws ClassCastException here; the try in setData
        // catches it only when the call comes through setData.
        val dataDynamic = tag as DataResultDynamic
        val priceText = if (!data.isCustomCurrency) {
            MarketHelper.getShowcasePriceText(
                data.cost,
                data.price,
                data.retail_price,
                data.price_cv,
                data.currency,
                dataDynamic.getString(null, "cv_showcode"),
                18,
                14,
                14
            )
        } else {
            CharsStyler.create().appendPriceText(
                FormatHelper.getPrice(data.custom_price, 3),
                data.show_custom_currency
                    ?: data.custom_currency ?: "",
                18,
                Color.BLACK
            ).get()
        }
        textPrice.text = priceText
    }

    @SuppressLint("SetTextI18n")
    override fun setData(data: DataBasketNewItem) {
        try {
            val dataDynamic = tag as DataResultDynamic
            // The id read from the tag selects which BasketHelper this row reads and sends changes
            // to.
            basketHelper = BasketHelper.instance(dataDynamic.getInteger(0, "id"))

            val image = data.image
            if (image != null) {
                ImageLoader.Load(
                    imageLayout,
                    image.createImageUrl(ImageQualitySettings.THREE_TILES_4x3_PRESET)
                )
            } else {
                // With no image, a placeholder is drawn from the name, or from an empty string
                // when the name is null.
                BitmapHelper.loadPlaceholder(imageLayout, data.name ?: "")
            }
            if (!data.isCustomCurrency) {
                textName.text = data.name ?: ""
            } else {
                // Custom-currency items get a tinted icon and a space before the name, and the
                // name uses the same tint as the icon.
                val symbol = CharsStyler.create()
                    .append(
                        ResourceIcon(
                            textName,
                            "ic_shop_present_svg", RealSizes.d16,
                            RealSizes.d16, -0x2aa8bb
                        ).apply { verticalOffset = (RealSizes.f5 / 2).toInt() }
                    )
                    .append(" ")
                textName.text = symbol.append(data.name ?: "", -0x2aa8bb).get()
            }
            setPrice(data)
            // The count controls are hidden when at most one unit may be sold: a limit of 0 or 1
            // gives GONE and a limit of 2 gives VISIBLE. The delete button sits outside this
            // layout and is unaffected.
            linearLayout.visibility = if (data.quantity_limit_for_sale <= 1) View.GONE else View.VISIBLE

            // Setting lastCount to the incoming count first makes the diff in changeData zero, so
            // a fresh bind shows the count without animation.
            lastCount = data.count
            changeData(data)
        } catch (ex: Exception) {
            // Any failure while binding, including a wrong tag type, is only printed, and the
            // steps after the failing one are skipped.
            ex.printStackTrace()
        }
    }

    private fun setupPlusButton() {
        // The plus button is hidden only for custom-currency items whose product the basket will
        // not take more of; every other item shows it.
        if (data.isCustomCurrency && !basketHelper.CanPutCustomCurrency(data.productId)) {
            imagePlus.invisible()
        } else {
            imagePlus.visible()
        }
    }

    override fun changeData(data: DataBasketNewItem) {
        setPrice(data)

        val count = data.count.toString()
        // Example: lastCount 2 and a new count of 3 give diff 1, so the text animates with offset
        // -d5; going from 3 to 2 gives diff -1 and offset +d5, so the sign follows the direction
        // of the change.
        val diff = data.count - lastCount
        if (diff == 0) {
            textCount.text = count
        } else AnimationUtils.changeText(
            textCount,
            count,
            150,
            if (diff > 0) -RealSizes.d5 else RealSizes.d5,
            null,
            null
        )
        // Updated after the text change starts, so the next change is measured from this count.
        lastCount = data.count
        setupPlusButton()
    }

    // Refreshes this row from the basket when the basket's own event arrives
    override fun handle(id: Int, tag: Any?) {
        if (basketHelper.ID() != id) return
        // Matching on both productId and isCustomCurrency mirrors the pair passed to Put, Pop and
        // Delete. When nothing matches, the row is left unchanged.
        val item = basketHelper.itemList.firstOrNull {
            it.productId == data.productId &&
                    it.isCustomCurrency == data.isCustomCurrency
        } ?: return
        setDataSilent(item)
        // Run again after the silent update because the plus button depends on what the basket
        // currently allows.
        setupPlusButton()
    }

    init {
        setBackgroundColor(-1)

        imageLayout.apply {
            is_clear_on_detach = false
            setOpaque(false)
            this@UIItemBasketRow.addView(
                this,
                LPR.create(RealSizes.d110, RealSizes.d80)
                    .margins(RealSizes.d16, RealSizes.d14)
                    .get()
            )
        }
        textName.setPadding(0, 0, RealSizes.d10, 0)
        addView(
            textName,
            LPR.createWrap()
                .margins(RealSizes.d145, RealSizes.d12)
                .get()
        )
        // IDs 1 and 2 are the anchors for below(1) and below(2) further down, which stack the
        // price under the name and the count controls under the price. Changing either ID breaks
        // that stacking.
        textName.id = 1

        PaintsSessia.SetBlack(this.textName, 15)

        textPrice.id = 2
        addView(
            textPrice,
            LPR.createWrap()
                .margins(RealSizes.d145, RealSizes.d5)
                .below(1)
                .get()
        )

        PaintsSessia.SetText(this.textPrice, 16, -0x66a814)

        linearLayout.apply {
            orientation = LinearLayout.HORIZONTAL
            this@UIItemBasketRow.addView(
                this,
                LPR.createWrap()
                    .margins(RealSizes.d140)
                    .below(2)
                    .get()
            )
        }

        imageMinus.apply {
            setPadding(
                RealSizes.d10,
                RealSizes.d10,
                RealSizes.d10,
                RealSizes.d10
            )
            setImageResource(MarketDrawableIds.minusproduct)
            setOnClickListener {
                // The listener reads data at tap time, so it acts on the item bound at that moment
                // rather than on the item present at construction.
                basketHelper.Pop(data.productId, data.isCustomCurrency)
            }
            linearLayout.addView(
                imageMinus,
                LPL.create(RealSizes.d40, RealSizes.d40)
                    .gravity(Gravity.CENTER_VERTICAL)
                    .get()
            )
        }
        linearLayout.apply {
            addView(
                textCount,
                LPL.createWrap()
                    .marginLeft(RealSizes.d10)
                    .gravity(Gravity.CENTER_VERTICAL)
                    .get()
            )
        }
        imagePlus.apply {
            setPadding(
                RealSizes.d10,
                RealSizes.d10,
                RealSizes.d10,
                RealSizes.d10
            )
            setImageResource(MarketDrawableIds.plusproduct)
            setOnClickListener {
                basketHelper.Put(data.productId, data.isCustomCurrency)
            }
            linearLayout.addView(
                imagePlus,
                LPL.create(RealSizes.d40, RealSizes.d40)
                    .marginLeft(RealSizes.d10)
                    .gravity(Gravity.CENTER_VERTICAL)
                    .get()
            )
        }
        imageDelete.apply {
            alpha = 0.7f
            setPadding(
                RealSizes.d12,
                RealSizes.d12,
                RealSizes.d12,
                RealSizes.d12
            )
            // Anchored under the price at the right edge, with a negative top margin of d7 pulling
            // it upward.
            addView(
                imageDelete,
                LPR.create(RealSizes.d50, RealSizes.d50)
                    .below(textPrice.id)
                    .right()
                    .marginTop(-RealSizes.d7)
                    .marginRight(RealSizes.d5)
                    .get()
            )
            this.setImageResource(MarketDrawableIds.ic_delete_black)
            this.setOnClickListener {
                basketHelper.Delete(data.productId, data.isCustomCurrency)
            }
        }

        // Keeps the row at least d108 tall even when the name and price take little space.
        minimumHeight = RealSizes.d108
    }
}
