/*
 * Shows a shop screen that requests prices from BillingApi.price and turns each response into list
 * rows: a spacer, one recharge row per entry under "items", a title, then one price row for each
 * price key present. A banner bitmap is painted over the top of the list in dispatchDraw, and its
 * height sizes the spacer. Purchase events from handle open a result dialog, and purchases are
 * checked whenever the screen is attached.
 */
package com.session.billing.ui

import android.content.Context
import android.graphics.Canvas
import com.session.billing.BillingApi
import com.session.billing.BillingResources
import com.session.billing.SessiaMarketHelper
import com.session.billing.data.DataItemPrice
import com.session.billing.data.DataItemRecharge
import com.session.core.components.setRequest
import com.session.core.data.DataItemTitle
import com.session.core.dialog.DialogMessage
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.ResourceHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.ScreenUtils
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int_

class UIScreenSessiaStore(context: Context) : BaseScreen(context), IScreenGetUrl {
    override fun getInAppUrl() = "/shop/sessia"

    override fun getInAppName(): String?
        = getTitle()?.toString()

    override fun getTitle(): CharSequence?

        = ScreenUtils.getStr("market_sessia")

    private var listView: UIArrayRecycle

    init {
        setBackgroundColor(-1)

        listView = UIArrayRecycle(context)
        listView.setOnlyChangeAll(true)
        addView(listView, LPR.create().get())

        // Each response of the price request is handed to onSetValue, which rebuilds the full row
        // list.
        setRequest(BillingApi.price, Request.EmptyArgs) {
            onSetValue(it)
        }.setShowCacheUntilProgress(true)
    }

    private fun onSetValue(dataValue: DataResultDynamic) {
        // Before the banner has been drawn hBitmap is 0, so the height is estimated from screen
        // width: a width of 1080 gives 1080 * 149 / 700 = 229 with integer division.
        if (hBitmap == 0)
            hBitmap = ScreenUtils.getW().toInt() * 149 / 700

        val items = ArrayList<Any>()

        // The spacer comes first so that the first rows start below the banner that dispatchDraw
        // paints over the list's top.
        items.add(DataItemSpace(hBitmap))
        // Each entry under "items" becomes a recharge row built from a copy of that entry.
        dataValue.itterate("items") { item, _ ->
            items += DataItemRecharge(item.copy())
            true
        }

        items += DataItemTitle(ScreenUtils.getStr("market_sessia_price_title").uppercase()).apply { fontcolor = -7182620 }
        // A price row is added only when its key exists: the read with a null default tells a
        // missing key apart, then the value is read again with 0 as default; rows keep the order
        // subscription, stickers, call, sms, lesson, lesson_test.
        if (dataValue.getInteger(null, "subscription") != null)
            items += DataItemPrice(dataValue.getInteger(0, "subscription"), BillingResources.price_subscription, ScreenUtils.getStr("market_sessia_price_subscription"))
        // Stickers use the nullable int_ reader instead, so the row is skipped when that value is
        // absent.
        dataValue.int_("stickers")?.toInt()?.let {
            items += DataItemPrice(it, BillingResources.price_stickers, ScreenUtils.getStr("market_sessia_price_stickers"))
        }
        if (dataValue.getInteger(null, "call") != null)
            items += DataItemPrice(dataValue.getInteger(0, "call"), BillingResources.price_minute, ScreenUtils.getStr("market_sessia_price_call"))
        if (dataValue.getInteger(null, "sms") != null)
            items += DataItemPrice(dataValue.getInteger(0, "sms"), BillingResources.price_sms, ScreenUtils.getStr("market_sessia_price_sms"))
        if (dataValue.getInteger(null, "lesson") != null)
            items += DataItemPrice(dataValue.getInteger(0, "lesson"), BillingResources.price_learning, ScreenUtils.getStr("market_sessia_price_lesson"))
        if (dataValue.getInteger(null, "lesson_test") != null)
            items += DataItemPrice(dataValue.getInteger(0, "lesson_test"), BillingResources.price_test, ScreenUtils.getStr("market_sessia_price_lesson_test"))

        // Assigning a new list replaces all rows at once.
        listView.adapter = items
    }

    /**
     * Banner height in pixels; 0 until it is estimated in onSetValue or measured in dispatchDraw.
     */
    private var hBitmap = 0

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Drawing after the children lets the banner cover the list top; if the bitmap is not
        // loaded yet nothing is drawn, and handle invalidates once its load event arrives.
        val bitmap = ResourceHelper.getBitmap("shop_sessia_png")?:return
        // Height follows the view width and keeps the bitmap's proportions: a 1400x300 bitmap at
        // width 1080 gives 300 * 1080 / 1400 = 231.
        hBitmap = bitmap.height * measuredWidth / bitmap.width
        val rect = Paints.Rect
        rect.set(0, 0, measuredWidth, hBitmap)
        ImageDrawer2.DrawImage(canvas, bitmap, rect, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Purchases are checked each time the screen is attached to a window.
        SessiaMarketHelper.CheckPurchases()
    }

    override fun handle(event: Int, args: Any?) {
        super.handle(event, args)

        // Success and fail events show dialogs with the same image but different texts; the bitmap
        // event forces a redraw only when it names the banner.
        if (SessiaMarketHelper.requestSessiaMarketSuccess == event)
            DialogMessage.show(
                context,
                ScreenUtils.getStr("congratulation"),
                ScreenUtils.getStr("buy_congr_text")
            ).setImageResource("baba_prazdnik_webp")
        else if (SessiaMarketHelper.requestSessiaMarketFail == event)
            DialogMessage.show(
                context,
                ScreenUtils.getStr("error"),
                ScreenUtils.getStr("buy_fail")
            ).setImageResource("baba_prazdnik_webp")
        else if (event == ResourceHelper.eventOnLoadBitmap && "shop_sessia_png" == args)
            invalidate()
    }
}
