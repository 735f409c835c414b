/*
 * A grid cell for a store, market or category: a 4:3 image child, with the title block, an
 * optional distance row and a counter badge painted straight onto the canvas. setData binds the
 * image and counters, clears the cached title and the distance row, then requests a layout.
 * onMeasure rebuilds both at the measured width and sets minimumHeight from them, so a measure
 * pass must follow setData before draw can show the text. draw paints the title, the row, the
 * counters and the rounded border over the image.
 */
package com.session.market.ui.stores

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout

import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.wrap
import com.session.core.interfaces.BaseDrawableCounter
import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.DataBubbleSettings
import com.session.core.interfaces.DataItemNewSettings
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.counters
import com.session.core.ui.BaseResourceIcon
import com.session.core.ui.ResourceIcon
import com.session.core.utils.FormatHelper
import com.session.core.utils.regular
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.StyledTextBuilder
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.bool
import com.garraria.updater.double
import com.garraria.updater.int

@SuppressLint("ResourceType")
class UIItemStoreMarketOrCategory(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    /**
     * The image is the only child view, and the title and distance row are not views.
     */
    private val itemImage: BitmapPaintGetterView
    /**
     * null means the title must be rebuilt on the next measure, and onMeasure always fills it
     * before anything reads it.
     */
    private var slTitle : StaticLayoutWrapper ?= null
    private val bottomHorizontalItemPanel = StaticLayoutRow(RealSizes.d30)
    private val bottomHorizontalItemPanelMarginH = RealSizes.d8

    /**
     * After setData, at most one of these two counters carries data and the other is reset.
     */
    private val drawableNewMarket: BaseDrawableCounter
    private val drawableNewCountForCategory: BaseDrawableCounterBubble

    init {
        itemImage = BitmapPaintGetterView(context).apply {
            setBackgroundColor(Color.WHITE)
            fixedProportion = 4f / 3f
        }
        drawableNewMarket = counters.createDrawableCounterItemNew(this, DataItemNewSettings(true))
        drawableNewCountForCategory = counters.createDrawableCounterBubble(this, DataBubbleSettings(true))

        // This is required because draw paints content itself, and a ViewGroup otherwise skips its
        // own drawing.
        setWillNotDraw(false)
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))

        // The image matches the width, and with fixedProportion 4/3 its height is three quarters
        // of the width.
        addView(itemImage, LPR.createMW().get())
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // The title is centred and starts d10 below the image's bottom edge, which sits at
        // width*3/4, so a 400px cell places it at y = 300 + d10.
        slTitle?.drawCenterX(canvas, measuredWidth/2, (measuredWidth * 3 / 4) + RealSizes.d10)

        if (bottomHorizontalItemPanel.isVisible()) {
            canvas.save()
            // The row is anchored to the bottom edge and indented by the horizontal margin.
            canvas.translate(bottomHorizontalItemPanelMarginH.toFloat(), (measuredHeight - bottomHorizontalItemPanel.height).toFloat())
            bottomHorizontalItemPanel.draw(canvas)
            canvas.restore()
        }

        // Both counters use the same corner offset, and only the one with data shows.
        drawableNewMarket.drawAndRead(canvas, RealSizes.d8, RealSizes.d8)
        drawableNewCountForCategory.draw(canvas, RealSizes.d8, RealSizes.d8)
        AppConstKt.drawGridRound(canvas, this)
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getMeasureSize(widthMeasureSpec)
        // The row is built only while it reports not visible and the item has a distance_km value.
        if (!bottomHorizontalItemPanel.isVisible())
            data.double("distance_km")?.let { distance ->
                bottomHorizontalItemPanel.width = w - bottomHorizontalItemPanelMarginH * 2
                val iconSize = RealSizes.d14
                val icon: BaseResourceIcon = ResourceIcon(this, "qr_page_map_icon_svg", iconSize, iconSize, 0xff999999.toInt()).apply {
                    verticalOffset = RealSizes.d2
                }
                // The row holds the map icon, a space and the formatted distance in the same
                // style.
                val text = StyledTextBuilder().text(icon).regular().color(0xff999999.toInt()).size(12)
                        .text(" " + FormatHelper.getDistance(distance.toDouble()))
                bottomHorizontalItemPanel.setData(arrayListOf<CharSequence>(text))
            }
        // The title is built once per bind because setData clears it.
        if (slTitle == null){
            val text = data.getString(null, "pluralName") ?: data.getString("", "name")
            val styler = CharsStyler.create(text, 14, Color.BLACK)

            // Each extra line is appended only when its field is present and notEmpty returns
            // non-null.
            val kickbacksGrid = data.getString(null, "kick_loyalty_settings")?.notEmpty()
            val kickbacksMaxGrid = data.getString(null, "kick_max_loyalty_settings")?.notEmpty()

            // Every extra line starts on a new line and gets a label looked up from string
            // resources.
            if (kickbacksGrid != null){
                styler.append("\n")
                styler.append("${getStr("cashback")}: $kickbacksGrid", 13, 0xff613bfe.toInt())
            }
            if (kickbacksMaxGrid != null){
                styler.append("\n")
                styler.append("${getStr("kickbacks")}: $kickbacksMaxGrid", 13, 0xff613bfe.toInt())
            }
            val subTitle = data.getString(null, "sub_title")?.notEmpty()
            if (subTitle != null){
                styler.append("\n")
                styler.append(subTitle, 12, 0xff999999.toInt())
            }

            // The styled text is laid out centred at the cell width minus d16.
            val layout = ImageDrawer2.trimChars(styler.get(), Layout.Alignment.ALIGN_CENTER,
                7, Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK), w - RealSizes.d16)

            slTitle = layout.wrap()
        }

        // The height is the image (w*3/4) plus d20 plus the title height plus the row height when
        // visible, so w = 400 with an 80px title needs at least 300 + d20 + 80.
        minimumHeight = (w * 3) / 4 + RealSizes.d20 + slTitle!!.height + if (bottomHorizontalItemPanel.isVisible()) bottomHorizontalItemPanel.height else 0

        // minimumHeight is set before super.onMeasure so the measured height can honour it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setData(data: DataItemDynamic) {
        // pluralName is preferred, with name as the fallback, the same order onMeasure uses.
        val text = data.getString(null, "pluralName")
                ?: data.getString("", "name")
        // Crop is reset on each bind, so only remote images are cropped.
        itemImage.crop = false
        val logo = data.getString(null, "logo_image")
        when {
            // With no logo nothing is loaded, and the title is shown as a placeholder instead.
            logo == null -> {}
            // Plain names are bundled resources, paths are remote images
            !logo.contains("/") -> itemImage.getter.setResource(logo)
            else -> {
                itemImage.crop = true
                itemImage.getter.setUrl(logo.createImageUrl())
            }
        }

        if (logo == null)
            itemImage.getter.setPlaceholder(text)

        slTitle = null

        bottomHorizontalItemPanel.reset()

        // A missing id becomes 0.
        val id = data.int("id") ?: 0
        // Categories get the store-count bubble, non-client apps get the moderation-count bubble,
        // and clients get the item-new counter keyed by store_count.
        if (data.bool("is_category") == true){
            drawableNewMarket.resetData()
            drawableNewCountForCategory.setKeyData(ICountersHelper.getStoreCount(id))
        }
        else if (!AppType.current.isClient){
            drawableNewMarket.resetData()
            drawableNewCountForCategory.setKeyData(ICountersHelper.getModerateCount(id))
        }
        else {
            drawableNewMarket.setData("store_count", id)
            drawableNewCountForCategory.resetData()
        }
        // A relayout is needed because the title, the row and the height are only computed in
        // onMeasure.
        requestLayout()
    }
}
