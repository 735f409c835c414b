/*
 * A white list row that draws one centered, multi-line text built from string resources plus a
 * user value taken from the item data. setData builds the layout into slText and requests layout.
 * onMeasure then takes its height from that layout, and onDraw paints it. Since slText is
 * lateinit, setData must run before the view is measured or drawn.
 */
package com.session.market.ui.store.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.wrap
import com.session.core.utils.medium
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.updater.BaseSimpleViewItem

@SuppressLint("ResourceType")
class UIItemStoreCardCPAAlert(context: Context) : BaseSimpleViewItem<DataItemStoreCardCPAAlert>(context) {

    private lateinit var slText: StaticLayoutWrapper

    init {
        setBackgroundColor(Color.WHITE)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The text starts at padTop, with its horizontal anchor at half the measured width.
        slText.draw(canvas, measuredWidth / 2, padTop)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec, while height is forced to the text height plus top and
        // bottom padding.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(slText.height + padTop + padBottom))
    }

    override fun setData(data: DataItemStoreCardCPAAlert) {
        // Piece 0 precedes the placeholder and piece 1, if any, follows it. getOrNull tolerates a
        // template with no placeholder.
        val cpaText = getStr("kick_loyalty_settings_cpa_text").split("%s")
        val cpaSplitText = getStr("kick_loyalty_settings_cpa_text_inject").split("%s")
        val alertText = getStr("kick_loyalty_settings_cpa_alert_text")
        // The first word of the alert is drawn in the medium typeface
        val firstWord = alertText.split(" ")[0]
        // The remainder keeps its leading space, so the medium word and the regular tail stay
        // separated.
        val followingText = alertText.replace(firstWord, "")
        // An accent color covers the CPA text and the injected user value, then is reset before
        // the tail. A d5 gap precedes the alert, and the layout width is the display width minus
        // both side paddings.
        slText = Paints.GetSL(

            chars().text(cpaText[0]).color(0xFFEB4B72.toInt())
                .text(cpaSplitText[0]).text(data.data.getString("", "kick_loyalty_settings_user")).text(cpaSplitText.getOrNull(1)).color(null)
                .text(cpaText.getOrNull(1)).space(RealSizes.d5)
                .medium().text(firstWord).typeface(null)
                .text(followingText),

            getDisplayWidth() - padSide - padSide, Layout.Alignment.ALIGN_CENTER,
            "OpenSans-Regular.ttf", 14, Color.BLACK
        ).wrap()
        // This triggers a new measure, because the height depends on the freshly built layout.
        requestLayout()
    }

    companion object {
        private val padSide = RealSizes.d60
        private val padTop = RealSizes.d12
        private val padBottom = RealSizes.d10
    }
}
