/*
 * A list row that draws a gift card at the left and two text layouts to its right, over a bitmap
 * background inside a rounded colored shape. setData passes the item to the card first and then
 * builds both text layouts for the width left beside it. onDraw reads those layouts, so setData
 * must run before the first draw. Height comes only from the card and its padding. A tap opens a
 * link taken from the item or a path built from its id.
 */
package com.session.market.ui.store.main.showcase.gift

import android.content.Context
import android.graphics.Canvas
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.runUrl
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.getFutureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.int_
import com.garraria.updater.string

class UIItemStoreGift(
    context: Context,
) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    /**
     * The bitmap is drawn only once the getter has one; until then onDraw skips the background.
     */
    private val getterBkg = BitmapPaintGetter(this).apply {
        setResource("store_gift_bkg_webp")
    }

    private val drawer = GiftCard(this)

    /**
     * Both layouts are lateinit, so drawing before setData throws.
     */
    private lateinit var slName: StaticLayoutWrapper
    private lateinit var slDate: StaticLayoutWrapper


    ////////////////////////////////////////////////////////////////////
    //// base

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(UIItemStoreGifts.yellowColor, AppConstKt.roundGridConst))

        click {
            // Type 5 opens the item's description_link and does nothing when it is missing; every
            // other type opens a path built from the item id.
            val type = data.int_("type")
            if (type == 5) {
                val result = data.string("description_link")
                if (result != null) runUrl(result)
            } else runUrl("/kick/${data.int_("id")}/get")
        }
    }

    override fun setData(v: DataItemDynamic) {
        drawer.setData(v)

        // Text width is the future row width minus the card, the left padding and both text
        // paddings. For example, with values of 400, 120, 5, 10 and 10 px, the texts get 255 px.
        // This runs after drawer.setData, so it reads the card width after the card has the data.
        val width = getFutureWidth() - paddingLeftDrawer - paddingLeftText - paddingRightText - drawer.width
        val (nt, dt) = createGiftTexts(v, width, 3, 16, 15, false)
        slName = nt
        slDate = dt
    }


    ////////////////////////////////////////////////////////////////////
    //// draw

    override fun onDraw(canvas: Canvas) {
        getterBkg.bitmap?.let {
            Paints.Rect.set(0, 0, measuredWidth, measuredHeight)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, true)
        }

        var x = paddingLeftDrawer
        drawer.draw(canvas, x, paddingTopBottomDrawer)

        // The texts start after the card's width plus the text gap.
        x += drawer.width + paddingLeftText

        slName.draw(canvas, x, paddingTopText)
        // The second layout sits below the first by the first layout's height plus the gap.
        slDate.draw(canvas, x, paddingTopText + slName.height + paddingBetweenText)

        // This is drawn last, so the rounded grid shape covers the background and the texts.
        AppConstKt.drawGridRound(canvas, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height ignores the incoming spec and the text. It is the card height plus equal top
        // and bottom padding.
        val height = paddingTopBottomDrawer * 2 + drawer.height
        super.onMeasure(widthMeasureSpec, getMeasureSpec(height))
    }


    companion object {
        private val paddingLeftDrawer = RealSizes.d5
        private val paddingLeftText = RealSizes.d10
        private val paddingRightText = paddingLeftText
        private val paddingTopText = RealSizes.d16
        private val paddingTopBottomDrawer = RealSizes.d7
        private val paddingBetweenText = RealSizes.d8
    }
}
