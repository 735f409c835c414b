/*
 * Row view for one trusted user: a circle image on the left, a fixed arrow icon on the right, and
 * a styled text block stretched between them. setData clears both views first and then fills them
 * from the item's nested "trustee_account" object, plus the item's own "can_use_wallet" flag. When
 * that nested object is missing, the row stays blank instead of keeping content from an earlier
 * bind.
 */
package com.session.trust

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView

import com.session.core.drawable.DrawableLine
import com.session.core.extensions.str
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@SuppressLint("ResourceType")
class UIItemUserTrust(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    private val image = UICircleImage(context).apply {
        // The title's layout rules anchor to this id and to the arrow's, so changing either breaks
        // the row layout.
        id = 0x01
    }
    private val textTitle = TextView(context).apply {
        id = 0x02
    }

    init {

        setBackgroundSafe(DrawableUtils.Combine(ColorDrawable(-1), DrawableLine()))

        addView(
            image, LPR.create(RealSizes.d60, RealSizes.d60).margins(
                RealSizes.d16,
                RealSizes.d10,
                0,
                RealSizes.d10
            ).get()
        )

        addView(
            ImageView(context).apply {
                id = 0x03
                // The title's leftOf(3) refers to this view, which keeps the text from running
                // under the arrow.
                setImageResource(TrustDrawableIds.ic_spinner_arrow_gray)
            }, LPR.create(RealSizes.d20, RealSizes.d20)
                .right().centerV().marginRight(RealSizes.d8).get()
        )

        addView(
            textTitle, LPR.createWrap().rightOf(0x01).leftOf(3).margins(
                RealSizes.d16, RealSizes.d8, RealSizes.d10, RealSizes.d8
            ).get()
        )

    }

    override fun setData(data: DataItemDynamic) {

        // Clearing comes before the lookup, so an item without "trustee_account" shows an empty
        // row.
        image.Clear()
        textTitle.text = ""

        data.getItem(null, null, "trustee_account")?.let { trustData ->

            val fio = trustData.getString("", "fio")

            // Splits on single spaces: for "A B C", Load gets "B" and then "A". A missing word
            // becomes an empty string, and a double space yields an empty token.
            val names = fio.split(Regex(" "))

            BitmapHelper.Load(
                image,
                names.getOrNull(1) ?: "",
                names.getOrNull(0) ?: "",
                trustData.getString(null, "photo")
            )

            val text = CharsStyler.create().append(fio, 16, -16777216).append("\n")
                .append(trustData.getString("", "member_id"), 16, -6710887)

            // The wallet flag is read from the outer item, not from trustee_account. When it is
            // true, a third line with the checkbox text is added.
            val canUseWallet = data.getBoolean(false, "can_use_wallet")
            if (canUseWallet) {
                text.append("\n").append("dialog_trust_checkbox_text".str, 16, -10309289)
            }

            textTitle.text = text.get()

        }

    }
}
