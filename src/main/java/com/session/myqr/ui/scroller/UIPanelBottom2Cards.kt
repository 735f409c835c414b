/*
 * Lays two action cards side by side on a pale background. The right card gets invite content
 * once, at construction. The left card is refilled on every attach and on each profile EVENT_OK
 * delivered to handle, so its label tracks the cached profile's country.
 */
package com.session.myqr.ui.scroller

import android.annotation.SuppressLint
import android.content.Context

import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.api.getRequestProfile
import com.session.core.extensions.getStr
import com.session.core.interfaces.getAddReceiptOpt
import com.session.core.runUrl
import com.garraria.EventsUtils
import com.garraria.shorts.LPR

@SuppressLint("ClickableViewAccessibility")
class UIPanelBottom2Cards(context: Context) : EventsUtils.BindedRelativeLayout(context){

    private val item1 = UICardQRAction(context)
    private val item2 = UICardQRAction(context).apply {
        setData(
            ScrollerCardData(
                imgUrl = if(AppType.KICKBACKS.isCurrent) "qr_page_invite_button_image_kickbacks_webp" else "qr_page_invite_button_image_webp",
                title = getStr("qr_page_invite_button_small_text"),
                fillButton = true,
                buttonTexts = arrayListOf(
                    getStr("qr_page_invite_button_text").uppercase(),
                    getStr("qr_page_invite_button_text2").uppercase()
                )
            ) { runUrl("/invite/partner") } )
    }

    init {
        // Each slot is one grid padding wider than the card, and one padding taller above and
        // below. The right-aligned card frame turns this extra space into gaps.
        val cardW = AppConst.GridPadding1 + UICardQRAction.cardWidth
        val cardH = UICardQRAction.cardHeight + AppConst.GridPadding1 * 2

        setBackgroundColor(0xFFF5FAFF.toInt())
        addView(item1, LPR.create(cardW, cardH).get())
        // The second slot starts one slot width to the right.
        addView(item2, LPR.create(cardW, cardH).marginLeft(cardW).get())
    }

    private fun initItem1(){
        // Only support_qr == true picks the scan label. A false or null value, or a missing
        // profile or country, picks the add label.
        item1.setData(
            ScrollerCardData(
                imgUrl = "qr_page_recipt_button_image_webp",
                fillButton = false,
                title = getStr("qr_page_receipt_button_small_text"),
                buttonTexts = arrayListOf(getStr(if (getRequestProfile().cacheData?.country?.support_qr == true) "qr_page_receipt_scan_button_text" else "qr_page_receipt_add_button_text").uppercase())
            ) {
                // If no receipt option is available, the click does nothing.
                getAddReceiptOpt()
                    ?.startAddReceiptTunnel(context)
            } )
    }

    override fun handle(event: Int, data: Any?) {
        when (event) {
            getRequestProfile().EVENT_OK -> initItem1()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Refilling on attach keeps the label in step with the cached profile even when no event
        // has arrived.
        initItem1()
    }
}
