/*
 * A list row that shows one pickup delivery method from dynamic data: a map image, a styled text
 * and a select button, all inside a white rounded frame. setData builds the text from the type
 * name, an optional cost with currency, an optional comment and a delivery-days range with its
 * plural word. It also shows the image only when the maps helper returns a static map URL. Tapping
 * the image passes data to the maps helper's store-map screen. Tapping the button fires
 * ACTION_PICKUP_ITEM_SAVE, which UIPagePickupForm handles by saving this item.
 */
package com.session.market.ui.tunnel.address

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.UIButtonGradientSmallSmall
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.addLinks
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.IMapsHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.strings.TextUtils2
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double
import com.garraria.updater.int
import com.garraria.updater.string

@SuppressLint("ResourceType")
class UIItemOfficeDeliveryMethod(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val frame = RoundGridLayout(context)
    private val text = TextView(context).apply {
        PaintsSessia.SetBlack(this, 15)
        val pad = RealSizes.d10
        setPadding(pad, pad, pad, pad)
    }
    private val image = BitmapPaintGetterView(context).apply {
        click {
            Helpers.get(IMapsHelper::class.java)?.toStoreMapScreen(context, data)
        }
    }
    @SuppressLint("SetTextI18n")
    private val button = UIButtonGradientSmallSmall(context).apply {
        setText(getStr("select"))
    }

    init {
        frame.setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))
        // Children are clipped to the frame's outline, so the image at the top follows the rounded
        // background instead of covering its corners.
        frame.setClipToOutlineSafe(true)
        addView(frame, LPR.createMW().margin(RealSizes.d10).get())

        // The image has a fixed height of d200, the text sits below it and the button below the
        // text, all inside the frame.
        frame.addView(image, LPR.create(RealSizes.d200).get())
        frame.addView(text, LPR.createMW().below(image).get())
        frame.addView(
            button,
            LPR.createMW().below(text).margins(
                RealSizes.d40,
                0,
                RealSizes.d40,
                RealSizes.d5
            )
                .get()
        )

        // The action goes up to the list's action listener; UIPagePickupForm registers for it and
        // saves the item that sent it.
        button.click {
            this@UIItemOfficeDeliveryMethod.performAction(UIPagePickupForm.ACTION_PICKUP_ITEM_SAVE)
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val builder = CharsStyler.create()
            .appendWithSize(
                data.getString("", "delivery_type", "name"),
                16
            )

        // Cost is optional: when it is absent, no price and no two-space separator are added after
        // the name.
        data.double("cost")?.let { cost ->
            builder.append("  ")
            builder.appendPriceText(
                cost,
                data.getString(null, "currency"),
                17,
                Color.BLACK
            )
        }
        // The comment goes on its own line and is skipped both when it is missing and when it is
        // empty.
        data.string("comment")?.let { comment ->
            if (comment.isNotEmpty()) {
                builder.append("\n")
                builder.appendWithSize(
                    comment,
                    15
                ).get()
            }
        }

        val days = StringBuilder()

        // Ends up holding the upper bound of the range, used to pick the plural form
        var lastTime = data.int("delivery_time_from")?.let {
            days.append(it)
            it
        } ?: 0

        // The upper bound is added only when it differs from the lower one. For example, from 3
        // and to 5 gives "3-5" with lastTime 5, and from 3 and to 3 gives "3". With no from, to 5
        // gives "5" with no dash. With no from and to equal to 0, nothing is added, because
        // lastTime already defaults to 0.
        data.int("delivery_time_to")?.let {
            if (lastTime != it) {
                if (days.isNotEmpty()) days.append("-")
                days.append(it)
                lastTime = it
            }
        }

        // The plural word is chosen from lastTime among the three day forms, and the line is drawn
        // in grey at size 15. With no bounds at all, no days line is added.
        if (days.isNotEmpty()) {
            val adds = TextUtils2.plurals(
                lastTime, getStr("days_1x"),
                getStr("days_2x"),
                getStr("days_5x")
            )

            builder.append("\n")
                .append("$days $adds", 15, 0xFF999999.toInt())
        }

        val url = Helpers.get(IMapsHelper::class.java)?.getStaticMapUrl(data)
        if (url != null) {
            image.visible()
            image.getter.setUrl(url)
        } else {
            image.gone()
            image.getter.reset()
        }

        text.text = builder.get()
        // Links are added after the text is set, so they apply to the final built string.
        text.addLinks()
    }

}
