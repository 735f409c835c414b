/*
 * Renders one payout operation as a row: a round avatar on the left, a title and a subtitle in the
 * middle, and amounts on the right. The title is the operation type. The subtitle joins the order
 * text and the status, and the status colour follows "status_id". The right side stacks the signed
 * amount, an optional amount in the order currency and an optional level line. onLayout moves an
 * optional help icon to sit just after the widest line of the title. The companion helpers build
 * the title, order and level strings from the item data.
 */
package com.session.payout.ui.v3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.Urls
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.click
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.getCounters
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.runUrl
import com.session.core.ui.ResourceImageView
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

class UIItemPayoutOperation(
    context: Context
) : BaseViewItem<DataItemDynamic>(context) {

    private val imageDiameter = RealSizes.d40
    private val iconInfoOffset = RealSizes.d4
    private val iconInfoPadding = iconInfoOffset
    /**
     * The icon's square box is its padding on both sides plus a d20 glyph, so the tap area is
     * bigger than the drawn glyph.
     */
    private val iconInfoSize = iconInfoPadding * 2 + RealSizes.d20

    @SuppressLint("ResourceType")
    private val image = BitmapPaintGetterView(context).also {
        // A corner radius of half the diameter, together with outline clipping, makes the square
        // photo view draw as a circle.
        setBackgroundSafe(it, DrawableUtils.Round(0, imageDiameter / 2f))
        setClipToOutlineSafe(it, true)
        // With a "customer_user_id" the avatar opens that user's page; without one it falls back
        // to the row's own click, which opens the post.
        it.click {
            data.getInteger(null, "customer_user_id")?.also { id -> runUrl("/user/$id") }
                ?: performClick()
        }
    }

    private val titleView = TextView(context).also { PaintsSessia.SetBlack(it, 16) }
    private val subTitleView = TextView(context)

    private val iconInfoView = ResourceImageView(context).also {
        it.setPadding(iconInfoPadding, iconInfoPadding, iconInfoPadding, iconInfoPadding)
        it.setResource("rating_ic_help_svg", false)
        it.click {
            // Nothing happens when the item has no "hint"; otherwise a wide dialog shows the hint
            // under the operation type as its title.
            val hint = data.string("hint") ?: return@click
            DialogMessage
                .show(context, getTitleText(data), hint, true)
                .setWidthStyle(DialogWidth.Big)
        }
    }

    private val container = RelativeLayout(context)

    private val drawableCounter = getCounters().createDrawableCounterItemBackground(this)

    init {
        // This keeps the row at least tall enough for the avatar plus d16 above and below it.
        minimumHeight = RealSizes.d32 + imageDiameter

        addView(image, LPR.create(imageDiameter, imageDiameter)
            .marginLeft(RealSizes.d16)
            .centerV()
            .get())

        container.setPadding(0, 0, 0, RealSizes.d5)
        // The middle column gets at least half the screen width that is left after the avatar and
        // d48 of spacing, plus d5. textViewValueDemo's maximum width is derived from this below,
        // so the amounts cannot squeeze the title column under that size.
        container.minimumWidth = ((ScreenUtils.getW() - RealSizes.d48  - imageDiameter) / 2).toInt() + RealSizes.d5
        container.addView(
            titleView,
            LPR.createWrap()
                .marginTop(RealSizes.d5)
                .marginRight(iconInfoPadding + iconInfoSize)
                .get()
        )
        container.addView(subTitleView, LPR.createMW().below(titleView).marginTop(RealSizes.d6).get())

        textViewValueDemo.maxWidth = container.minimumWidth - RealSizes.d10
        textViewValueDemo.setPadding(0, RealSizes.d6, 0, RealSizes.d5)

        addView(
            container,
            LPR.createMW()
                .rightOf(image)
                .leftOf(textViewValueDemo)
                .margins(RealSizes.d16, RealSizes.d10, RealSizes.d16, RealSizes.d10)
                .centerV()
                .get()
        )
        // The icon has no position rules and starts at the item's top-left corner; onLayout moves
        // it into place with translation.
        addView(iconInfoView, LPR.create(iconInfoSize, iconInfoSize).get())

        background = DrawableUtils.Combine(ColorDrawable(Color.WHITE), drawableCounter)

        click {
            // Without a "post_id" a row tap does nothing.
            data.getInteger(null, "post_id")?.let { id ->
                Urls.runAnyUrl(context, "/post/${id}")
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun setData(data: DataItemDynamic) {
        val photo = data.getString(null, "img")
        val codeOrder = getSubtitle(data)
        val getter = image.getter
        // A non-blank "img" URL wins; otherwise the order subtitle is passed to setUserPhoto; with
        // neither, the getter is reset so a recycled row does not keep the previous photo.
        if(photo?.isNotBlank() == true){
            getter.setUrl(photo)
        }else if(!codeOrder.isNullOrBlank()){
            getter.setUserPhoto(null, codeOrder, null)
        }else{
            getter.reset()
        }

        val title = getTitleText(data)

        val statusId = data.getInteger(null, "status_id")
        val status = data.getString(null, "status")
        // Only status 1 gets the accent colour; every other status is greyed out
        val isHighlight = statusId == null || statusId != 1
        val statusColor = if (isHighlight) 0xFF999999.toInt() else 0xFF9266E4.toInt()

        titleView.text = title

        if (data.string("hint").isNullOrBlank()) gone(iconInfoView)
        else visible(iconInfoView)

        val link = CharsStyler.create()

        // With order text "X" and status "Y" the subtitle is "X, Y", with X in grey and Y in
        // statusColor; with only one of them it is that part alone, and with neither the subtitle
        // is empty.
        if (codeOrder != null || status != null) {
            if (codeOrder != null) {
                link.append("$codeOrder", 14, 0xFF999999.toInt())
                if (status != null) {
                    link.append(", ", 14, 0xFF999999.toInt())
                    link.append("$status", 14, statusColor)
                }
            } else if (status != null) link.append("$status", 14, statusColor)
        }

        subTitleView.text = link.get()

        val amount = data.getDouble(0.0, "amount")

        val priceStr = CharsStyler.create()
        // A grey status makes the amount grey whatever its value. For status 1, an amount above
        // zero is green, and zero or a negative amount is black; a missing amount counts as 0.0.
        val priceDefaultColor = if(isHighlight) 0xFF999999.toInt() else if(amount > 0.0) 0xFF62B157.toInt() else Color.BLACK
        appendPriceText(
            priceStr,
            amount,
            data.getString(null, "currency_show_code"),
            18,
            priceDefaultColor,
            DataPriceStyle(
                putSign = true,
                currencySize = 14
            )
        )
        val orderCurrency = data.getString(null, "order_currency", "show_code")
        val orderCurrencyAmount = data.getDouble(null, "user_received_in_order_currency")
        // The second line appears only when "user_received_in_order_currency" is present. It is
        // smaller, light grey and has no sign, and its currency comes from the nested
        // "order_currency" → "show_code" value.
        if(orderCurrencyAmount != null){
            priceStr.append("\n")
            appendPriceText(
                priceStr,
                orderCurrencyAmount.toDouble(),
                orderCurrency,
                15,
                0xFFCCCCCC.toInt(),
                DataPriceStyle(
                    putSign = false,
                    currencySize = 14
                )
            )
        }
        getLevelText(data)?.let {
            priceStr.appendWithSize("\n", 18)
            priceStr.append(it, 14, 0xFF999999.toInt())
        }
        textViewValueDemo.gravity = Gravity.RIGHT
        textViewValueDemo.text = priceStr.get()

        val id = data.string("id")
        // The counter background is keyed by the hash of the item "id", or by null when the item
        // has none.
        drawableCounter.setData("wallet_count", id?.hashCode())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The icon uses translation instead of layout rules because its x depends on the measured
        // width of the widest title line, which is known only after layout.
        if (iconInfoView.visibility == VISIBLE) {
            iconInfoView.translationX = (
                    container.left + titleView.getMaxLineWidth() + iconInfoOffset
                    ).toFloat()
            // This centres the icon on the title's first-layout band; for example, a title 40 tall
            // and an icon 28 tall put the icon 6 below the title's top.
            iconInfoView.translationY = (
                    container.top + titleView.top +
                            (titleView.measuredHeight - iconInfoSize) / 2
                    ).toFloat()
        }
    }

    companion object {

        /**
         * This returns an empty title when "type_name" is missing; the same text is also used as
         * the help dialog title.
         */
        fun getTitleText(data: DataItemDynamic): String = data.getString("", "type_name")

        fun getSubtitle(data: DataItemDynamic): String? {
            val orderId = data.getString(null, "order_id")
            return if (orderId != null) {
                // Every "%s" in the localized pattern is replaced with the order id; with no
                // "order_id" the result is null, and then there is no order subtitle and no photo
                // fallback.
                getStr("business_kicks_history_order").replace("%s", orderId)
            } else null
        }

        fun getLevelText(data: DataItemDynamic): String? {
            val level = data.getInteger(null, "reward_kicks_level")
            // A level of 0 is treated like a missing level, so no level line is added.
            return if (level != null && level != 0) {
                getStr("business_kicks_history_level").replace("%s", "$level")
            } else null
        }

    }
}
