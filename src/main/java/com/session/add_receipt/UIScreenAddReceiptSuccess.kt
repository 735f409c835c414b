/*
 * Shows a success screen after a receipt is added, filled from the cashback fields of the given
 * result data. A vertical layout stacks a title, an image loaded from a resource URL, a text with
 * the cashback amounts and a button that opens the profile route. The middle text is the localized
 * template split at its placeholder, with styled amounts inserted between the two halves.
 */
package com.session.add_receipt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradient
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.runUrl
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.FormatHelper
import com.session.core.utils.ResourceHelper
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

class UIScreenAddReceiptSuccess(context: Context, private val data: DataResultDynamic) : BaseScreen(context) {
    private val linear: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(linear, LPR.create().get())
        // Rows use zero height with weights 0.25, 0.4 and 0.3, so they share the space left after
        // the button in those proportions.
        linear.addView(
            TextView(context).apply {
                Paints.SetText(this, "OpenSans-SemiBold.ttf", 22, -10404866)
                text = getStr("congratulation")
                gravity = Gravity.CENTER
            },
            LPL.create(0).weight(0.25f).get()
        )
        linear.addView(
            object : LoaderImageView(context) {
                // Forces the image to be set without animation, whatever the loader requests.
                override fun Set(bmp: Bitmap, withAnim: Boolean) {
                    super.Set(bmp, false)
                }
            }.apply {
                ImageLoader.Load(this, ResourceHelper.getUrl("add_receipt_done_gif"))
            },
            LPL.create(0).weight(0.4f).get()
        )
        linear.addView(
            TextView(context).apply {
                Paints.SetText(this, "OpenSans-Regular.ttf", 18, Color.BLACK)
                // The template is split at %s. For "You got %s back", texts[0] is "You got " and
                // texts[1] is " back"; with no %s, getOrNull(1) yields an empty tail.
                val texts = getStr("add_receipt_done_text").split("%s")
                text = CharsStyler.create()
                    .append(texts[0])
                    .appendPriceText(data.getDouble(null, "cashback_user_receives_kicks_amount"), "KICKS", 18, -10404866)
                    .append(" (")
                    .appendPriceText(data.getDouble(null, "cashback_user_receives_in_order_currency_amount"), data.getString(null, "store_spends_currency", "code"), 18, Color.BLACK)
                    .append(") ")
                    .append(FormatHelper.getPrice(data.getDouble(0.0, "cashback_user_receives_percent")) + "%", -10404866)
                    .append(texts.getOrNull(1) ?: "")
                    .get()
                gravity = Gravity.CENTER
            },
            LPL.create(0).weight(0.3f).margins(RealSizes.d60, 0, RealSizes.d60).get()
        )
        linear.addView(
            UIButtonGradient(context).apply {
                text = getStr("add_receipt_done_button")
                click {
                    // Leaves this screen by routing to the user's own profile.
                    runUrl("/profile/my")
                }
            },
            LPL.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16, RealSizes.d10).get()
        )
        tag = UIBaseNavShell.IgnoreStack
    }

    override fun getTitle(): CharSequence? = getStr("add_receipt_title")
}
