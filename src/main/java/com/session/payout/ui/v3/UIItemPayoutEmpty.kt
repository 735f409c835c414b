/*
 * A list row holding two fixed promo cards side by side, each opening an app route when tapped.
 * The cards are built and filled once in init, and setData ignores its argument, so the row never
 * changes with bound data.
 */
package com.session.payout.ui.v3

import android.content.Context
import com.session.core.AppConst
import com.session.core.extensions.getStr
import com.session.core.runUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemPayoutEmpty(context: Context) : BaseViewItem<DataItemPayoutEmpty>(context) {

    private val uiFirst = UICardPayoutAction(context)
    private val uiSecond = UICardPayoutAction(context)

    init {
        // Each slot is one card width plus one padding, and the card right-aligns inside its slot;
        // the second slot is shifted left by one slot width.
        val rlwidth = UICardPayoutAction.cardWidth + AppConst.GridPadding1
        val w = rlwidth
        val h = UICardPayoutAction.cardHeight + AppConst.GridPadding1 * 2
        val r1 = PromoCardData(
            "qr_page_shop_button_image_webp",
            getStr("qr_page_shop_button_small_text"),
            false,
            arrayListOf(getStr("qr_page_shop_button_text").uppercase())
        ) {
            runUrl("/marketplace/categories")
        }
        val r2 = PromoCardData("qr_page_recipt_button_image_jpg",
            getStr("qr_page_popular_button_small_text"),
            false,
            arrayListOf(getStr("popular_checks").uppercase())
        ) {
            runUrl("/posts/popular_checks")
        }
        addView(uiFirst, LPR.create(w, h).get())
        addView(uiSecond, LPR.create(w, h).marginLeft(w).get())
        uiFirst.setData(r1)
        uiSecond.setData(r2)
    }

    /**
     * The content is static, so there is nothing to bind.
     */
    override fun setData(data: DataItemPayoutEmpty) {
    }
}
