/*
 * A fixed-height grid cell that draws a gift card at the top and centers two text layouts
 * vertically in the space below it. Its width comes from the item's width field, which
 * UIItemStoreGifts writes when a row holds exactly two gifts, and otherwise from a default based
 * on the card size. setData sizes the card, builds the layouts and requests a new layout so
 * onMeasure uses the new width. Taps behave the same as in UIItemStoreGift.
 */
package com.session.market.ui.store.main.showcase.gift

import android.content.Context
import android.graphics.Canvas
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.runUrl
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.int_
import com.garraria.updater.string

class UIItemStoreGiftGrid(
    context: Context,
) : BaseSimpleViewItem<DataItemDynamic>(context) {

    /**
     * This value is used as the exact measured width. It is set in init, so measuring before any
     * data gives widthConst.
     */
    private var widthPreferred: Int

    private val drawer = GiftCard(this)

    private lateinit var slName: StaticLayoutWrapper
    private lateinit var slDate: StaticLayoutWrapper

    init {
        click {
            val type = data.int_("type")
            if (type == 5) {
                val result = data.string("description_link")
                if (result != null) runUrl(result)
            } else runUrl("/kick/${data.int_("id")}/get")
        }
        widthPreferred = widthConst
    }

    override fun setData(v: DataItemDynamic) {
        // Items without a width field fall back to the default cell width.
        widthPreferred = v.int_("width") ?: widthConst

        // The card fills the cell except for a side padding on each side.
        drawer.width = widthPreferred - paddingSideDrawerConst * 2
        drawer.setData(v)

        val width = widthPreferred - paddingLeftTextConst - paddingRightTextConst
        val (nt, dt) = createGiftTexts(v, width)
        slName = nt
        slDate = dt

        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        // The card area's bottom is offset upward by GiftCard.paddingImageConst. Everything below
        // this height counts as space for the texts.
        val top = paddingTopDrawerConst - GiftCard.paddingImageConst
        val height = top + drawer.height
        drawer.draw(canvas, paddingSideDrawerConst, paddingTopDrawerConst)

        // The gap between the layouts is used only when the first layout fits on one line.
        val between = if (slName.lineCount == 1) paddingTextBetweenConst else 0
        // This centers the text block below the card. For example, with measuredHeight 200, a card
        // area of 120 and texts of 30+5+20, the block starts at 120 + (200-120-55)/2 = 132,
        // because integer division drops the half.
        val paddingTop2 = height + (measuredHeight - height - (slName.height + between + slDate.height)) / 2

        slName.draw(canvas, paddingLeftTextConst, paddingTop2)
        slDate.draw(canvas, paddingLeftTextConst, paddingTop2 + slName.height + between, maxWidth = widthPreferred - paddingLeftTextConst - paddingRightTextConst)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = getMeasureSpec(widthPreferred)
        // All cells share the parent row's height constant.
        super.onMeasure(spec, getMeasureSpec(UIItemStoreGifts.heightItemConst))
    }

    companion object {
        private val paddingLeftTextConst = RealSizes.d10
        private val paddingRightTextConst = RealSizes.d5
        private val paddingTextBetweenConst = paddingRightTextConst

        private val paddingSideDrawerConst = RealSizes.d2
        private val paddingTopDrawerConst = RealSizes.d7

        private val widthConst = GiftCard.widthConst + paddingSideDrawerConst + paddingSideDrawerConst
    }
}
