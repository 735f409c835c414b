/*
 * Renders one market goods card for a showcase grid: a 4:3 photo, a trimmed name, price lines and
 * optional stock-availability text drawn straight onto the canvas, and a bottom row of basket,
 * present and share buttons. setData stores the item, clears the cached text layouts, sets the
 * visibility of the edit icon and each button from the item's flags, and loads the photo and
 * basket counts. onDraw rebuilds any cleared layout on the first draw after setData, then places
 * the layouts between the image and the button row. While the view is attached it is bound to
 * EventsUtils, and basket events whose id matches the helper refresh the counter badges through
 * setDataBH. basketHelper is lateinit, so setData must run before handle or actualizeData reach
 * it.
 */
package com.session.market.ui.store.main.showcase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.session.core.AppConstKt
import com.session.core.Urls
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.extensions.wrap
import com.session.core.ui.ImageLayout4x3
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.PaintsSessia
import com.session.market.BasketHelper
import com.session.market.MarketBitmapHelper
import com.session.market.MarketDrawableIds
import com.session.market.MarketHelper
import com.session.market.isCpaStore
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_
import com.garraria.updater.string
import kotlin.math.max

@SuppressLint("ResourceType")
open class UIItemGoodsMarket(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context), EventsUtils.EventHandler {

    /**
     * Shared accent colour for the share and basket icons, the badge rings, the KICKS price and
     * the out-of-stock title.
     */
    private val colorItems = 0xff613bfe.toInt()
    /**
     * Set in setData when the product type id equals 420; onDraw then skips both price lines but
     * still lays out the options text.
     */
    private var is420ProductType = false
    /**
     * When non-null, the price font drops from 18 to 17 and a second price layout is drawn to the
     * right of the main price.
     */
    private var kicksPrice: Double?= null

    private val sizeButtonConst = RealSizes.d46
    private val sizeButtonConst2 = RealSizes.d56
    private val sizeButtonConst3 = RealSizes.d52
    private val sizeIconConst = RealSizes.d26
    private val sizeIconConst2 = RealSizes.d24

    @SuppressLint("Range")
    private val itemImage = object : ImageLayout4x3(context) {
        init {
            id = 1
        }

        // Cropped unless the photo asks to be fitted
        override fun Set(b: Bitmap, fit: Boolean) {
            super.Set(b, !isFitImage)
        }
    }

    /**
     * Read by the itemImage.Set override on every bitmap delivery. setData sets it from the
     * photo's "fitPreview" flag, and it is true when the item has no photo object.
     */
    private var isFitImage = false
    /**
     * Holds -1 until a count is shown, so the next setDataBH compares unequal for any real count
     * and rewrites the badge.
     */
    private var lastBasketCount: Int

    @SuppressLint("SetTextI18n")
    private val buttonShare = ResourceImageLayout(context).apply {
        id = 4
        svgColor = colorItems
        setResource("ic_post_share_svg", false)
    }
    private val buttonPresent = ResourceImageLayout(context).apply {
        id = 7
        svgColor = 0xfffc672d.toInt()
        setResource("ic_shop_present_svg", false)
        Set(MarketDrawableIds.ic_market_present_empty, false)
    }
    private val buttonBasket = ResourceImageLayout(context).apply {
        id = 5
        svgColor = colorItems
        setResource("ic_shop_cart_svg", false)
    }
    private val itemsInBasket = TextView(context).apply {
        id = 6
        gravity = Gravity.CENTER
        minWidth = RealSizes.d20
        setPadding(RealSizes.d5, 0, RealSizes.d5, 0)
        // White rounded fill under an accent-coloured rounded layer inset by 2, giving the badge a
        // white ring.
        setBackgroundSafe(DrawableUtils.Combine(
            DrawableUtils.Round(Color.WHITE, RealSizes.f10),
            DrawableUtils.RoundWithPadding(colorItems, RealSizes.f10, RealSizes.f2)))
        PaintsSessia.SetWhite(this, 12)
    }
    private val frameBasket = RelativeLayout(context).apply {
        // Uses boundData rather than getData, so a tap before the first setData does nothing.
        click {
            boundData?.let { performAction(this@UIItemGoodsMarket, MarketHelper.actionAddToBasketGoods, it) }
        }
        addView(buttonBasket, LPR.create(sizeIconConst, sizeIconConst).center().get())
        addView(itemsInBasket, LPR.create(LPR.WRAP.toInt(), RealSizes.d20).right().margins(0, 0, 0, 0).get())
    }

    private var boundData: DataResultDynamic? = null

    private val itemsInPresent = TextView(context).apply {
        id = 8
        gravity = Gravity.CENTER
        minWidth = RealSizes.d20
        setPadding(RealSizes.d5, 0, RealSizes.d5, 0)
        setBackgroundSafe(
            DrawableUtils.Combine(
            DrawableUtils.Round(Color.WHITE, RealSizes.f10),
            DrawableUtils.RoundWithPadding(colorItems, RealSizes.f10, RealSizes.f2)
        ))
        PaintsSessia.SetWhite(this, 12)
    }

    private val linearButtons = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(0, RealSizes.d10, 0, RealSizes.d10)
    }

    /**
     * Updates the basket badge only when the count changed, so count 0 hides it and count 3 shows
     * "3". The present frame is shown only outside edit mode with "is_applying_cv" true (default
     * true), and only if custom currency can be used or presents are already in the basket.
     */
    private fun setDataBH() {
        val count = basketHelper.GetCount(getData().id, false)
        if (lastBasketCount != count) {
            if (count > 0) {
                itemsInBasket.visible()
                itemsInBasket.text = count.toString()
            } else itemsInBasket.gone()
            lastBasketCount = count
        }

        val countPresent = basketHelper.GetCount(getData().id, true)
        if (getData().getBoolean(false, "isEditMode").not()
            && getData().getBoolean(true, "is_applying_cv")
        ) {
            // Early return: with no custom currency and no presents the whole present frame is
            // hidden and its badge is left as it was.
            if (basketHelper.CanPutCustomCurrency(getData()).not() && countPresent <= 0) {
                framePresent.gone()
                return
            }
            framePresent.visible()
            if (countPresent > 0) {
                itemsInPresent.visible()
                itemsInPresent.text = countPresent.toString()
            } else itemsInPresent.gone()
        } else framePresent.gone()
    }

    private val framePresent = RelativeLayout(context).apply {
        click {
            boundData?.let { performAction(this@UIItemGoodsMarket, MarketHelper.actionAddToPresent, it) }
        }
    }

    private val frameShare = RelativeLayout(context).apply {
        click {
            boundData?.let { performAction(this@UIItemGoodsMarket, MarketHelper.actionShareGoods, it) }
        }
    }

    private val imageEdit = ImageView(context).apply {
        gone()
        setImageResource(MarketDrawableIds.img_edit_mode_goods)
        click {
            val d = getData()
            // Without a "marketId" the tap returns and nothing opens.
            val id = d.getInteger(null, "marketId") ?: return@click
            val url = "/marketpersonal/$id/goods/${d.id}"
            Urls.runAnyUrl(context, url)
        }
    }

    /**
     * The cached layouts below are cleared in setData and rebuilt lazily in onDraw, when
     * measuredWidth is known.
     */
    private var slName: StaticLayoutWrapper? = null
    private var chOptions: CharSequence? = null
    private var slPrice: StaticLayoutWrapper? = null
    private var slPriceKicks: StaticLayoutWrapper? = null
    private var slOptions: StaticLayoutWrapper? = null
    private var lastHeight: Int? = null
    private lateinit var basketHelper: BasketHelper
    private var storeId: Int = 0

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))

        addView(itemImage, LPR.createMW().get())
        addView(linearButtons, LPR.createWrap().bottom().centerH().get())

        // A ViewGroup skips onDraw by default, and all the card's text is drawn there.
        setWillNotDraw(false)
        framePresent.addView(buttonPresent, LPR.create(sizeIconConst, sizeIconConst).center().get())
        framePresent.addView(itemsInPresent, LPR.create(LPR.WRAP.toInt(), RealSizes.d20).right().margins(0, 0, 0, 0).get())
        // Button order in the row is basket, present, share. The basket and present frames are 56
        // wide and share is 52, all 46 high.
        linearButtons.addView(frameBasket, LPL.create(sizeButtonConst2, sizeButtonConst).get())
        linearButtons.addView(framePresent, LPL.create(sizeButtonConst2, sizeButtonConst).get())
        frameShare.addView(buttonShare, LPR.create(sizeIconConst2, sizeIconConst2).center().get())
        linearButtons.addView(frameShare, LPL.create(sizeButtonConst3, sizeButtonConst).get())

        // Tapping the card opens the goods item. Unlike the button frames it uses getData, not
        // boundData.
        click {
            performAction(this@UIItemGoodsMarket, MarketHelper.actionOpenItemGoods, getData())
        }

        addView(imageEdit, LPR.create(RealSizes.d30, RealSizes.d30).right().margins(
            0,
            RealSizes.d8, RealSizes.d8, 0).get())
        // Needed because the property has no initializer; -1 forces the first badge update.
        lastBasketCount = -1
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The grid rounding is drawn after the children, so it covers the photo corners too.
        super.dispatchDraw(canvas)
        AppConstKt.drawGridRound(canvas, this)
    }

    override fun handle(id: Int, o: Any?) {
        // Only events carrying this card's basket helper id refresh the badges.
        if (basketHelper.ID() == id) setDataBH()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Bind and Unbind are paired with attach and detach, so detached cards get no basket
        // events.
        EventsUtils.Bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paddingHor = RealSizes.d12
        // The name is trimmed to at most 3 lines at the card width less 20dp, 14sp, opaque black.
        if (slName == null) {
            val paint = Paints.GetPaint("OpenSans-Regular.ttf", 14, -0x1000000)
            val trimLayout = ImageDrawer2.trimChars(
                getData().getString("", "name"),
                3,
                paint,
                measuredWidth - RealSizes.d20
            )
            slName = trimLayout.wrap()
        }
        val priceFontSize = if (kicksPrice != null) 17 else 18
        // The showcode comes from the view's tag (the market data), not from the item.
        if (slPrice == null) {
            slPrice =
                Paints.GetSL(
                    MarketHelper.getShowcasePriceText(
                        getData().getDouble(null, "cost"),
                        getData().getDouble(null, "price"),
                        getData().getDouble(null, "retail_price"),
                        getData().getDouble(null, "price_cv"),
                        getData().getString(null, "currency"),
                        (tag as? DataResultDynamic)?.getString(null, "cv_showcode"),
                        priceFontSize,
                        14,
                        14,
                        false,
                    ),
                    measuredWidth - paddingHor - paddingHor,
                    "OpenSans-Regular.ttf",
                    priceFontSize,
                    Color.BLACK,
                )
                    .wrap()
        }
        if (slPriceKicks == null) {
            kicksPrice?.let {
                // ALIGN_OPPOSITE right-aligns the KICKS price inside its layout width.
                slPriceKicks = Paints.GetSL(
                    createPriceText(it, "KICKS", priceFontSize, colorItems),
                    measuredWidth - paddingHor - paddingHor,
                    Layout.Alignment.ALIGN_OPPOSITE,
                    "OpenSans-Regular.ttf",
                    priceFontSize,
                    colorItems
                ).wrap()
            }

        }
        if (slOptions == null) {
            chOptions?.let {
                // The options text is trimmed to at most 4 lines of 12sp black text.
                slOptions = ImageDrawer2.trimChars(
                    it, 4, Paints.GetPaint("OpenSans-Regular.ttf", 12, Color.BLACK), measuredWidth - RealSizes.d20).wrap()
            }
        }
        // Non-null here because the block above always builds slPrice when it is missing.
        val priceSl1Width = slPrice!!.widthSl
        // Combined width of both prices plus a 5dp gap, or 0 when there is no KICKS price.
        val priceSl2Width =
            if (slPriceKicks != null) slPriceKicks!!.width + slPrice!!.width + RealSizes.d5 else 0

        // Both prices share one line; shrink them proportionally when they don't fit
        var maxWidthSl1: Int? = null
        var maxWidthSl2: Int? = null
        // Example: widthSl 100, price width 80, kicks width 60 gives a combined 145; since 145 >
        // 100, maxWidthSl1 = 80*100/145 = 55 and maxWidthSl2 = 60*100/145 = 41 in integer math.
        if (slPriceKicks != null && priceSl2Width > priceSl1Width) {
            maxWidthSl1 = slPrice!!.width * priceSl1Width / priceSl2Width
            maxWidthSl2 = slPriceKicks!!.width * priceSl1Width / priceSl2Width
        }

        // Bottom of the 4:3 image plus 2dp. For a 400px wide card this is 300 + 2dp.
        val imageHeight = measuredWidth * 3f / 4 + RealSizes.d2
        canvas.save()
        // Reserves at least two name lines. A one-line name 20px high gives lineH 40, and the name
        // is centred with a (40-20)/2 = 10 offset.
        val lineH = max(slName!!.lineCount, 2) * (slName!!.height / slName!!.lineCount)
        val y1 = (lineH + imageHeight - (lineH - slName!!.height) / 2).toInt()
        canvas.translate(RealSizes.f12, imageHeight + (lineH - slName!!.height) / 2)
        slName!!.draw(canvas)
        // Lower limit for the price band: above a 4-line block reserved for the options, else 14dp
        // below the top of the button row, else 16dp above the card bottom.
        val y2: Int = if (slOptions != null) {
            val lineH3 = 4 * (slOptions!!.height / slOptions!!.lineCount)
            measuredHeight - (lineH3 - (lineH3 - slOptions!!.height) / 2 + RealSizes.d5)
        } else if (linearButtons.visibility == View.VISIBLE) {
            linearButtons.top + RealSizes.d14
        } else {
            measuredHeight - RealSizes.d16
        }
        // Half the free space between the name band and that limit, so the price sits centred in
        // it.
        val y12 = (y2 - y1 - slPrice!!.height) / 2
        // Moves from the name's top to the bottom of the name band plus the centring gap.
        canvas.translate(0F, (lineH - (lineH - slName!!.height) / 2 + y12).toFloat())
        if (!is420ProductType) {
            slPrice!!.draw(canvas, 0, 0, maxWidth = maxWidthSl1)
            slPriceKicks?.draw(canvas, priceSl1Width, 0, maxWidth = maxWidthSl2)
        }
        slOptions?.let {
            // Moves the options down to the y2 limit computed above.
            canvas.translate(0F, (y2 - y1 - y12).toFloat())
            it.draw(canvas)
        }
        // The restore undoes every translate, so later drawing starts from the card origin.
        canvas.restore()
    }

    // Height follows the 4:3 image plus the text and button area
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height ignores the parent's height spec: width*3/4 + 145dp. A 400px wide card gets 300 +
        // 145dp.
        super.onMeasure(
            widthMeasureSpec,
            getMeasureSpec(getMeasureSize(widthMeasureSpec) * 3 / 4 + RealSizes.d145)
        )
    }

    override fun actualizeData(data: DataResultDynamic.DataItemDynamic) {
        // After a data refresh only the badges and present frame are recomputed; cached text
        // layouts stay.
        super.actualizeData(data)
        setDataBH()
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        is420ProductType = data.int_("product_type", "id") == 420
        val dataMarket = tag as? DataResultDynamic
        kicksPrice = data.getDouble(null, "kicks_price")
        val photo = MarketHelper.getPhotoObjFromGoodsF12(data)
        // When the photo lacks "fitPreview" this is false; when there is no photo at all it is
        // true.
        isFitImage = photo?.getBoolean(false, "fitPreview") ?: true
        // Clearing the layouts makes the next onDraw rebuild them from the new data.
        slName = null
        chOptions = null
        slPrice = null
        slPriceKicks = null
        slOptions = null
        lastBasketCount = -1
        lastHeight = null

        val isEditMode = data.getBoolean(false, "isEditMode")
        if (isEditMode) {
            imageEdit.visible()
        } else imageEdit.gone()
        this.boundData = data

        val path = photo?.getString(null, "path")
        // With no photo path, a showcase bitmap is built from the item name instead.
        if (path != null) ImageLoader.Load(itemImage, path.createImageUrl())
        else MarketBitmapHelper.LoadShowcase(itemImage, data.getString("", "name"))

        // The basket is hidden in edit mode; otherwise it is shown when "is_purchasable" (default
        // true) holds and the market in the tag is not a CPA store.
        if (isEditMode) frameBasket.gone()
        else if (
            data.getBoolean(true, "is_purchasable") &&
            !(dataMarket?.isCpaStore() ?: false)
        ) frameBasket.visible()
        else frameBasket.gone()
        // marketId defaults to 0. basketHelper must be set before setDataBH, which reads it.
        storeId = data.getInteger(0, "marketId")
        basketHelper = BasketHelper.instance(storeId)
        setDataBH()

        val link = data.string("landing_link")
        // Share is shown only outside edit mode, for a non-CPA store, with a non-empty landing
        // link that innerLinkOrNull maps to null.
        frameShare.visibility =
            if (
                !isEditMode &&
                !(dataMarket?.isCpaStore() == true) &&
                !link.isNullOrEmpty() &&
                UIPageStoreShowcaseDynamic2.innerLinkOrNull(link) == null
            ) View.VISIBLE else View.GONE

        val storesLinked = data.getItemsArray(
            "id", null, false, "store_show_in_stock_list", "{index}")
        // With linked stores the button row is hidden and the options text replaces it, so onDraw
        // lays out around the options block. Otherwise the row shows if any frame is visible,
        // which relies on setDataBH having already set framePresent.
        if (storesLinked.isNotEmpty()) {
            linearButtons.gone()
            chOptions = CharsStyler.create()
                .append(getStr("market_goods_out_of_stock_title") + "\n", colorItems)
                .append(getStr("market_goods_available_in_shops_title") + "\n")
                .append(storesLinked.joinToString(", ") { it.getString("", "name") })
                .get()
        } else if (frameBasket.visibility == View.VISIBLE || frameShare.visibility == View.VISIBLE || framePresent.visibility == View.VISIBLE) {
            linearButtons.visible()
        } else {
            linearButtons.gone()
        }
    }
}
