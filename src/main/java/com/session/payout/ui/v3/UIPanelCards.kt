/*
 * Draws the collapsible payout header: the summed converted balance, a horizontal row of currency
 * cards and, once a card is selected, that card expanded with page dots, the user photo and action
 * buttons. onDraw drives everything. Each frame it reads the scroll of payout.listView to get
 * altScaleb (1 when fully open, 0 when collapsed), moves kCards toward 1 or 0 by elapsed time, and
 * calls invalidate while anything is still moving. Clicks, swipeCard and hideCard only change
 * payout.selectedCurrency, hideSelectedCurrency or the swap fields and then invalidate, so onDraw
 * performs every transition. cleanPayoutData must run after payout.dataPayout changes, because
 * onDraw maps card drawer i to child view i of linearCards.
 */
package com.session.payout.ui.v3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.Core
import com.session.core.api.getRequestProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getCurrencyDigitsFormat
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.getParseHelper
import com.session.core.toContent
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.BitmapHelper
import com.session.core.utils.FormatHelper
import com.session.payout.ModuleLoader
import com.session.payout.ui.method.UIScreenPayoutMethod
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The visible cards, totals and icons are painted in onDraw; the child views mostly serve as blank
 * hit targets whose geometry and scroll offset fix where things are painted.
 */
@SuppressLint("ClickableViewAccessibility", "ViewConstructor", "DefaultLocale")
class UIPanelCards(context: Context, val payout: UIScreenPayoutV3) : EventsUtils.BindedRelativeLayout(context) {

    /**
     * Found when the view is attached and held weakly; onDraw returns without painting until it is
     * set.
     */
    private var shellWeak: WeakReference<UINavShell>? = null
    private val getterMenu = BitmapPaintGetter(this).setResource("ic_menu_more_svg", RealSizes.intSize40, Color.WHITE)
    /**
     * Built once from the cached profile when the view is constructed.
     */
    private val getterUser = BitmapPaintGetter(this).setUserPhoto(getRequestProfile().cacheData?.photo, getRequestProfile().cacheData?.name, null)
    /**
     * Scrolls linearCards horizontally; onDraw subtracts its scrollX from each child position to
     * place the painted cards.
     */
    val scrollCards = HorizontalScrollView(context).also {
        it.isHorizontalScrollBarEnabled = false
    }
    /**
     * Holds one blank View per card, sized widthHeaderCard by heightHeaderCards, for layout,
     * scrolling and clicks.
     */
    val linearCards = LinearLayout(context)
    private val viewCurrencies = View(context)
    private val imageUser = UICircleImage(context)
    private val buttons = UIItemTwoButtonsAndMore(context)
    /**
     * Index i here matches child i of linearCards; both are filled together in cleanPayoutData.
     */
    val listCardDrawers = arrayListOf<PayoutBalanceHeader>()

    /**
     * Copy of hideSelectedCurrency from the previous frame, so a toggle can restart the animation
     * timing.
     */
    private var lastHideState = false
    /**
     * Expansion progress of the selected card: 0 shows the row of cards and the total, 1 shows the
     * selected card filling the width.
     */
    private var kCards = 0f
    /**
     * Grows during an animation and is added to the denominator of the step rate, so each frame
     * advances kCards less as the animation runs on.
     */
    private var decelerateRate = 0f
    /**
     * Timestamp of the previous frame; 0 means there is none, which gives a delta of 0.
     */
    private var lastAnimation = 0L
    /**
     * Index of the card being swapped out by swipeCard, or -1 when there is no swap.
     */
    private var positionPrevious = -1
    /**
     * Swap progress handed to the drawers as previousScale; onDraw adds delta/400 per frame and
     * ends the swap once it reaches 1.
     */
    private var animationPreviousCurrency = 0f

    private val slConvertedBalanceAmountInfo = Paints.GetSL("payout_total_funds".str.uppercase(), "OpenSans-SemiBold.ttf", 18, -2236963).wrap()
    /**
     * Null means the total must be rebuilt; onDraw builds it from the data when it is null, and
     * cleanPayoutData sets it back to null.
     */
    private var slConvertedBalanceAmount: StaticLayoutWrapper? = null
    private var bitmapTitle = BitmapPaintGetter(this).also {
        it.setStaticLayout(Paints.GetSL("withdraw_title".str, "OpenSans-Bold.ttf", 18, Color.WHITE))
    }
    private var bitmapConvertedBalanceAmountCurrency: Bitmap? = null
    /**
     * Circle of diameter sizeImageUser at the origin, used to clip the photo after the canvas has
     * been translated to the photo position.
     */
    private val pathUserClip = Path().also {
        val r = UIScreenPayoutV3.sizeImageUser / 2f
        it.addCircle(r, r, r, Path.Direction.CW)
    }
    /**
     * True only while the header is fully expanded; updated on every onDraw.
     */
    var isOpen = true
        private set
    /**
     * Splits the formatted price at either '.' or ',' so the integer and fraction parts can be
     * sized apart.
     */
    private val regexPoint = Regex("[.,]")

    /**
     * Children are added in this order, so viewCurrencies and buttons sit above the scroll row.
     */
    init {
        this.scrollCards.addView(this.linearCards, FrameLayout.LayoutParams(LPR.WRAP.toInt(), UIScreenPayoutV3.heightHeaderCards))
        addView(this.scrollCards)
        // Without this, a ViewGroup subclass skips onDraw and nothing custom would be painted.
        setWillNotDraw(false)
        addView(this.viewCurrencies)
        // Opens the currency dialog only while no card is selected.
        viewCurrencies.click {
            if (payout.selectedCurrency == null)
                payout.showDialogCurrency()
        }
        val cacheData = getRequestProfile().cacheData
        BitmapHelper.Load(imageUser, cacheData?.name, cacheData?.surname, cacheData?.photo)
        addView(this.buttons)
        setupLayout()
    }

    /**
     * Builds the action buttons for one card's data. For currency ids of 1000 or more, it adds one
     * button for each kind of method present (destination id 1000 or more, or below 1000), each
     * opening UIScreenPayoutMethod filtered to that kind. It adds a top-up button for currency
     * 1005 in the SESSIA app. Lower ids get a single unfiltered payout button. Null data yields an
     * empty list. Example: methods with destinations 1001 and 3 give both the blockchain and
     * payout buttons.
     */
    private fun prepareAndSetButtons(data: DataResultDynamic?, anim: Boolean = true) {
        val list = mutableListOf<DataAction>()
        data?.let<DataResultDynamic, Unit> { d ->
            val currencyId = d.int_("currencyId") ?: 0
            val isSessia = currencyId == 1005
            if (currencyId >= 1000) {
                val addHighButton = d.searchItem("methods") { obj, _ -> (obj.int_("destinationCurrencyId") ?: 0) >= 1000 } != null
                val addLowButton = d.searchItem("methods") { obj, _ -> (obj.int_("destinationCurrencyId") ?: 0) < 1000 } != null
                if (addHighButton) {
                    list.add(DataAction("payout_to_blockchain".str) {
                        // Checked at click time, so a tap during the hide animation does nothing.
                        if (payout.selectedCurrency != null && !payout.hideSelectedCurrency) {
                            toContent(UIScreenPayoutMethod(context, payout.selectedCurrency!!) { it.getInteger(0, "destinationCurrencyId") >= 1000 })
                        }
                    })
                }
                if (addLowButton) {
                    list.add(DataAction("screen_payout_tab_payout_title".str) {
                        if (payout.selectedCurrency != null && !payout.hideSelectedCurrency) {
                            toContent(UIScreenPayoutMethod(context, payout.selectedCurrency!!, { it.getInteger(0, "destinationCurrencyId") < 1000 }))
                        }
                    })
                }
                if (isSessia && AppType.SESSIA.isCurrent()) {
                    list.add(DataAction("business_kicks_balance_refill".str) {
                        Helpers.get(IReportHelper::class.java)?.openTopUpScreen(context)
                    })
                }
            } else {
                list.add(DataAction("screen_payout_tab_payout_title".str) {
                    if (payout.selectedCurrency != null && !payout.hideSelectedCurrency) {
                        toContent(UIScreenPayoutMethod(context, payout.selectedCurrency!!))
                    }
                })
            }
        }
        buttons.setData(list, anim)
    }

    /**
     * Places the children relative to the header heights and the top panel offset; handle calls it
     * again when display data changes.
     */
    private fun setupLayout() {
        // The top margin makes the bottom of the scroll row line up with the bottom of the fully
        // open header.
        this.scrollCards.layoutParams = LPR.create(UIScreenPayoutV3.heightHeaderCards).marginTop(UIScreenPayoutV3.heightHeader - UIScreenPayoutV3.heightHeaderCards + TopLayout.Panel.getOffset()).get()
        // The bottom of the buttons sits intSize20 above the bottom of the open header.
        this.buttons.layoutParams = LPR.create().marginTop(TopLayout.Panel.getOffset() + UIScreenPayoutV3.heightHeader - this.buttons.btHeight.toInt() - RealSizes.intSize20).get()
        this.viewCurrencies.layoutParams = LPR.create(UIScreenPayoutV3.someRelativeValue, UIScreenPayoutV3.someRelativeValue).right().marginTop(TopLayout.Panel.getOffset()).get()
    }

    /**
     * Rebuilds the card row from payout.dataPayout and clears the cached total so the next onDraw
     * recomputes it. Only the first view gets a left margin and only the last gets a right margin.
     * Example: with 3 items, item 0 gets the left margin and item 2 (positionPartially 2 ==
     * size-1) gets the right one. A single item gets both.
     */
    fun cleanPayoutData() {
        slConvertedBalanceAmount = null
        bitmapConvertedBalanceAmountCurrency = null
        linearCards.removeAllViews()
        listCardDrawers.clear()
        var isFirst = true
        var positionPartially = 0
        val size = payout.dataPayout?.getLength(null, "items") ?: 0
        payout.dataPayout?.itterate("items") { dynamic ->
            val item = dynamic.copy()
            val view = View(context)
            view.click {
                // Selects a card only while nothing is selected; resetting kCards makes the
                // expansion start from the row.
                if (payout.selectedCurrency == null) {
                    val id = item.getInteger(null, "currencyId")
                    if (id != null) {
                        payout.hideSelectedCurrency = false
                        payout.selectedCurrency = id.toInt()
                        kCards = 0f
                        invalidate()
                    }
                }
            }
            // Developer builds can long-press a card to show its raw data.
            if (Core.Developer.get() == true) {
                view.setOnLongClickListener {
                    getParseHelper().showDataText(context, item)
                    true
                }
            }
            listCardDrawers.add(PayoutBalanceHeader(this, item))
            val lp = LPL.create(UIScreenPayoutV3.widthHeaderCard, UIScreenPayoutV3.heightHeaderCards)
            if (isFirst) {
                isFirst = false
                lp.marginLeft(RealSizes.intSize8)
            }
            if (size - 1 == positionPartially) {
                lp.marginRight(RealSizes.intSize8)
            }
            linearCards.addView(view, lp.get())
            positionPartially++
        }
        invalidate()
    }

    /**
     * Only sets the flag; onDraw then runs kCards down to 0 and clears the selection.
     */
    fun hideCard() {
        payout.hideSelectedCurrency = true
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shellWeak = searchNavShell(this)?.let { WeakReference(it) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val shell = shellWeak?.get() ?: return
        // While the search component is visible, onDraw paints a strip over the top panel area and
        // skips the title.
        val isDrawingOverride = shell.componentSearch.isVisible()
        // On a show/hide toggle, timing and deceleration reset so the new direction starts at full
        // speed.
        if (lastHideState != payout.hideSelectedCurrency) {
            lastHideState = payout.hideSelectedCurrency
            lastAnimation = 0
            decelerateRate = 0f
        }
        val ct = System.currentTimeMillis()
        // Milliseconds since the last frame; gaps over 100 ms count as 0, so a paused frame does
        // not make the animation jump.
        var delta = if (lastAnimation != 0L) (ct - lastAnimation).toFloat() else 0f
        if (delta > 100f)
            delta = 0f
        lastAnimation = ct
        val alt = UIScreenPayoutV3.heightHeader - UIScreenPayoutV3.heightHeaderMin
        // 1 when the list reports no visible item, 0 once the first item has scrolled away, else 1
        // minus scrolled/alt clamped at 0. Example: alt 200 and 50 scrolled give 0.75.
        val altScaleb = if (payout.listView.firstVisibleIndex != -1) {
            if (payout.listView.firstVisibleIndex == 0) {
                val offset = -payout.listView.topOffsetForFirstVisible.toFloat()
                max(0f, (1f - offset / alt))
            } else 0f
        } else 1f
        isOpen = altScaleb == 1f
        val altScale = UIScreenPayoutV3.interpolator.getInterpolation(altScaleb)
        // The real row can be touched only when the header is fully open and no card is expanded;
        // INVISIBLE keeps its layout for the geometry reads below.
        scrollCards.visibility = if (altScaleb == 1f && kCards == 0f) View.VISIBLE else View.INVISIBLE
        buttons.visibility = if (kCards > 0.2f && altScaleb > 0.2f) View.VISIBLE else View.GONE
        // Quadratic fade: kCards 0.5 with altScaleb 1 gives alpha 0.25.
        buttons.alpha = kCards * kCards * altScaleb * altScaleb
        // Moves the buttons up with the header edge: altScaleb 0.5 shifts them by -alt/2.
        buttons.translationY = -(alt.toFloat() - alt * altScaleb)
        viewCurrencies.visibility = scrollCards.visibility
        val data = payout.dataPayout
        val selected = listCardDrawers.find { it.data.getInteger(null, "currencyId") == payout.selectedCurrency }
        val previous = listCardDrawers.getOrNull(positionPrevious)

        //region global update ui
        if (selected == null && payout.selectedCurrency != null) {
            payout.selectedCurrency = null
            kCards = 0f
        }
        // The total is built once per data set. It sums convertedBalanceAmount over all items and
        // formats it with the digit count of the module currency. The integer part and '.' use
        // size 20 and the fraction size 16. Example: "1234,56" is drawn as "1234" + "." + "56".
        if (slConvertedBalanceAmount == null && data != null) {
            var valueConvertedBalanceAmount = 0.0
            data.itterate("items") { valueConvertedBalanceAmount += it.getDouble(0.0, "convertedBalanceAmount") }
            val cur = ModuleLoader.currencyData
            val fractionalDigits = cur?.getString(null, "showCode")?.searchCurrency().getCurrencyDigitsFormat()
            val spl = regexPoint.split(FormatHelper.getPrice(valueConvertedBalanceAmount, fractionalDigits))
            val builder = CharsStyler.create().appendWithSize(spl[0], 20)
            spl.getOrNull(1)?.let {
                builder.appendWithSize(".", 20)
                builder.appendWithSize(it, 16)
            }
            slConvertedBalanceAmount = Paints.GetSL(builder.get(), "OpenSans-SemiBold.ttf", 20, Color.WHITE).wrap()
            bitmapConvertedBalanceAmountCurrency = ModuleLoader.currencyData?.getString(null, "showCode")?.let { UIScreenPayoutV3.createCurrencyBitmap(it) }
        }
        //endregion

        //region background color
        val yPos = UIScreenPayoutV3.heightHeaderMin + alt * altScaleb
        // Stays 0 until altScaleb passes 0.5, then rises linearly to 1: altScaleb 0.75 gives 0.5.
        val yOpeningScaleFactor = max(altScaleb - 0.5f, 0f) / 0.5f
        val yPayoutScalePos = TopLayout.Panel.getOffset().toFloat()
        // Matched by the restore at the end of onDraw; after the translate below, y = 0 is the
        // bottom of the top panel.
        canvas.save()
        Paints.Rect.set(0, 0, measuredWidth, (yPayoutScalePos + yPos).toInt())
        Paints.FillPaint.color = 0xFF613BFE.toInt()
        canvas.drawRect(Paints.Rect, Paints.FillPaint)
        AppConstKt.drawScreenRound(canvas, bottom = (yPayoutScalePos + yPos).toInt())
        canvas.translate(0f, yPayoutScalePos)
        //endregion

        //region draw global balances with animation opening or hide card
        if (slConvertedBalanceAmount != null && kCards < 1f) {
            val slbalanceMaxWidth = measuredWidth * 0.669f
            val slbalanceHeight = slConvertedBalanceAmount!!.height
            val slbalanceWidth = slConvertedBalanceAmount!!.width
            val slbalanceHeightNormal = UIScreenPayoutV3.amountHeightMin.toFloat()
            val slbalanceHeightOpen = UIScreenPayoutV3.amountHeightMax.toFloat()
            val slInfoHeight = UIScreenPayoutV3.someRelativeValue * 0.3f
            val offset = -(UIShell.panelHeight + slbalanceHeightNormal) / 2f
            val yTranslateShow = UIScreenPayoutV3.heightHeader - UIScreenPayoutV3.heightHeaderCards - slbalanceHeightOpen - slInfoHeight - RealSizes.intSize5
            val slbalanceScaleNormal = slbalanceHeightNormal / slbalanceHeight
            // The open scale is capped by the target height and by 66.9% of the view width,
            // whichever is smaller.
            val slbalanceScaleOpen = min(slbalanceHeightOpen / slbalanceHeight, slbalanceMaxWidth / slbalanceWidth)
            val slbalanceScale = slbalanceScaleNormal + (slbalanceScaleOpen - slbalanceScaleNormal) * altScale
            val alphaCurrencyOpen = ((1f - kCards) * 255).toInt()
            val x = UIScreenPayoutV3.calcScale(slConvertedBalanceAmount!!, slbalanceScale, slbalanceMaxWidth)
            val slOffsetInfoPosition = offset + slbalanceHeightNormal
            val yTranslateHide = UIScreenPayoutV3.heightHeader - UIScreenPayoutV3.heightHeaderCards - slConvertedBalanceAmountInfo.height
            val slInfoScale = slInfoHeight / slConvertedBalanceAmountInfo.height
            val altParametrAnimationCurrency = (UIScreenPayoutV3.factorCurrencyMax * altScale + 1f) * slbalanceScale * 0.55f
            val slinfoWidth = RealSizes.floatSize8 + (RealSizes.intSize24 - RealSizes.floatSize8) * altScale
            val maxImageCurrencyWidth = min(((bitmapConvertedBalanceAmountCurrency?.width ?: 0) * altParametrAnimationCurrency).toInt(), RealSizes.intSize50)
            val slbalanceScaledWidth = slbalanceWidth * x
            // The total is centered when collapsed and slides to x = intSize16 as the header
            // opens.
            val slPositionStart = (measuredWidth - (slbalanceScaledWidth + slinfoWidth + maxImageCurrencyWidth)) / 2f
            val slXPosition = slPositionStart + (RealSizes.intSize16 - slPositionStart) * altScale
            val imageHeight = (UIShell.panelHeight + (slbalanceHeightOpen + slInfoHeight - UIShell.panelHeight) * altScale).toInt()
            val imageLeft = (slXPosition + slbalanceScaledWidth + slinfoWidth).toInt()
            val imageTop = (-UIShell.panelHeight + (yTranslateShow + UIShell.panelHeight) * altScale).toInt()
            UIScreenPayoutV3.drawSl(canvas, slConvertedBalanceAmount!!, slXPosition, offset + (yTranslateShow - offset) * altScale, slbalanceScale, slbalanceMaxWidth, alphaCurrencyOpen)
            // The label's alpha is also capped by yOpeningScaleFactor, so it appears only in the
            // upper half of the opening.
            UIScreenPayoutV3.drawSl(canvas, slConvertedBalanceAmountInfo, slXPosition, slOffsetInfoPosition + (yTranslateHide - slOffsetInfoPosition) * altScale, slInfoScale, slbalanceMaxWidth, min((255 * yOpeningScaleFactor).toInt(), alphaCurrencyOpen))
            bitmapConvertedBalanceAmountCurrency?.let { bitmap ->
                Paints.Rect.set(imageLeft, imageTop, imageLeft + maxImageCurrencyWidth, imageTop + imageHeight)
                ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, false)
            }
        }
        //endregion

        val maxWidth = UIScreenPayoutV3.widthHeaderCard - RealSizes.intSize8 - RealSizes.intSize8
        val minWidth = (maxWidth * 0.628f).toFloat()
        // Paints every card except the selected one, which is painted later on top, in the order
        // of the child views.
        listCardDrawers.forEachIndexed { index, item ->
            val scroll = scrollCards.scrollX
            if (item == selected)
                return@forEachIndexed
            val viewCard = linearCards.getChildAt(index)
            val left = viewCard.left - scroll
            val right = viewCard.right - scroll
            item.setK(yOpeningScaleFactor, 0f)
            // Only cards that overlap the visible span horizontally are painted.
            if (left <= this.right && right >= 0) {
                if (kCards < 1f) {
                    item.draw(canvas, maxWidth.toFloat(), (viewCard.left + RealSizes.intSize8).toFloat() - scroll, yPos - UIScreenPayoutV3.heightHeaderCards + (UIScreenPayoutV3.heightHeaderCards - minWidth) / 2)
                }
            }
        }

        // Snapshot taken before kCards is stepped later in this frame, so all selected-card
        // geometry uses one value.
        val k = kCards

        // Covers the strip above the translated origin.
        if (isDrawingOverride) {
            Paints.Rect.setWH(0, -UIShell.panelHeight, measuredWidth, UIShell.panelHeight)
            Paints.FillPaint.color = 0xFF613BFE.toInt()
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
        }

        if (selected != null) {
            selected.setSearchVisible(isDrawingOverride)
            val index = listCardDrawers.indexOf(selected)
            val viewCard = linearCards.getChildAt(index)
            // As k goes to 1, width grows from maxWidth to measuredWidth while left and top move
            // to 0. Example: k 0.5 and left 300 give left 150.
            val left = (viewCard.left + RealSizes.intSize8).toFloat() - scrollCards.scrollX
            val top = yPos - UIScreenPayoutV3.heightHeaderCards + (UIScreenPayoutV3.heightHeaderCards - minWidth) / 2f
            // During a swap, the outgoing card is painted underneath with the same geometry. If
            // positionPrevious no longer points to a card, the swap is dropped and previousScale
            // is null.
            val previousScale = if (positionPrevious != -1) {
                previous?.let { previous ->
                    previous.setK(altScaleb, k, null)
                    previous.draw(canvas, maxWidth.toFloat() + (measuredWidth - maxWidth) * k, left - left * k, top - top * k)
                    animationPreviousCurrency
                } ?: let {
                    positionPrevious = -1
                    null
                }
            } else null
            selected.setK(altScaleb, kCards, previousScale)
            selected.draw(canvas, maxWidth.toFloat() + (measuredWidth - maxWidth) * k, left - left * k, top - top * k)
            val speed = 1f
            // The denominator is 300 - |kCards-0.5|*300 + decelerateRate, so with no deceleration
            // it is 150 at the ends and 300 at the midpoint. Example: delta 16 gives a step of
            // about 0.107 at kCards 0 and 0.053 at 0.5.
            val rate = (delta * speed) / (300f - abs(kCards - 0.5f) * 2f * 150f + decelerateRate)
            // Page dots appear only with more than one card: a centered row spaced floatSize12,
            // faded by k and yOpeningScaleFactor.
            if (listCardDrawers.size > 1) {
                val alpha = (255 * k * yOpeningScaleFactor).toInt()
                val offset = RealSizes.floatSize12
                val r = RealSizes.floatSize5 / 2f
                val count = listCardDrawers.size
                val expandSize = RealSizes.floatSize1 * 0.80f
                Paints.RectF.set(0f, 0f, RealSizes.floatSize5, RealSizes.floatSize5)
                canvas.save()
                canvas.translate((measuredWidth - (RealSizes.floatSize5 + expandSize + (count - 1) * offset)) / 2f, yPos - RealSizes.floatSize5 - RealSizes.floatSize5)
                canvas.save()
                val shade = Color.red(Color.parseColor("#E6E6E6"))
                Paints.FillPaint.color = Color.parseColor("#E6E6E6")
                Paints.FillPaint.alpha = alpha
                for (i in 0 until count) {
                    // The selected and outgoing dots are left out here and painted enlarged below.
                    if (positionPrevious != i) {
                        if (index != i)
                            canvas.drawRoundRect(Paints.RectF, r, r, Paints.FillPaint)
                    }
                    canvas.translate(offset, 0f)
                }
                canvas.restore()
                // Grows from 0 to 1 as previousScale goes from 0 to 0.5; with no swap
                // previousScale is null, so the selected dot is fully grown.
                val align = min((previousScale ?: 1f) * 2f, 1f)
                if (positionPrevious != -1) {
                    val align2 = 1f - align
                    // The outgoing dot runs the other way, shrinking and going from the base
                    // gray's red channel back toward 255 as align rises.
                    val newShade = (shade + (255 - shade) * align2).toInt()
                    Paints.FillPaint.color = Color.rgb(newShade, newShade, newShade)
                    Paints.FillPaint.alpha = alpha
                    canvas.save()
                    canvas.translate(positionPrevious * offset, 0f)
                    val x = expandSize * align2
                    Paints.RectF.set(-x, -x, RealSizes.floatSize5 + x, RealSizes.floatSize5 + x)
                    canvas.drawRoundRect(Paints.RectF, r + x, r + x, Paints.FillPaint)
                    canvas.restore()
                }
                val newShade = (shade + (255 - shade) * align).toInt()
                Paints.FillPaint.color = Color.rgb(newShade, newShade, newShade)
                Paints.FillPaint.alpha = alpha
                canvas.save()
                canvas.translate(index * offset, 0f)
                val x2 = expandSize * align
                Paints.RectF.set(-x2, -x2, RealSizes.floatSize5 + x2, RealSizes.floatSize5 + x2)
                canvas.drawRoundRect(Paints.RectF, r + x2, r + x2, Paints.FillPaint)
                canvas.restore()
                canvas.restore()
            }
            //region user photo
            val bitmapUser = getterUser.getBitmap()
            if (bitmapUser != null) {
                // The photo is shown only while a card is expanded and moves up out of view as the
                // header collapses.
                if (this.kCards > 0f) {
                    val alpha = (255 * k * yOpeningScaleFactor).toInt()
                    val maxy = RealSizes.intSize24.toFloat() - (1f - altScale) * (UIScreenPayoutV3.heightHeader) - (RealSizes.floatSize10 * k)
                    canvas.save()
                    canvas.translate(RealSizes.floatSize24, maxy)
                    canvas.clipPath(pathUserClip)
                    Paints.Rect.set(0, 0, UIScreenPayoutV3.sizeImageUser, UIScreenPayoutV3.sizeImageUser)
                    ImageDrawer2.DrawImage(canvas, bitmapUser, Paints.Rect, true, true, alpha, false)
                    canvas.restore()
                }
            }
            //endregion
            if (!payout.hideSelectedCurrency) {
                if (kCards < 1f) {
                    if (altScaleb > 0f) {
                        kCards = min(1f, kCards + rate)
                        decelerateRate += delta * 0.125f
                        invalidate()
                    } else decelerateRate = 0f
                } else decelerateRate = 0f
            } else {
                // A fully collapsed header skips the animation and clears the selection at once.
                if (kCards > 0f && altScaleb > 0f) {
                    kCards = max(0f, kCards - rate)
                    decelerateRate += delta * 0.125f
                } else {
                    payout.selectedCurrency = null
                    payout.hideSelectedCurrency = false
                    decelerateRate = 0f
                }
                invalidate()
            }
            if (positionPrevious != -1) {
                animationPreviousCurrency += (delta / 400f)
                if (animationPreviousCurrency >= 1f) {
                    animationPreviousCurrency = 1f
                    positionPrevious = -1
                }
                invalidate()
            }
        } else {
            kCards = 0f
            decelerateRate = 0f
            positionPrevious = -1
        }
        // Fades in once altScale passes 0.15 and reaches 255 at altScale 1. Example: altScale 0.5
        // gives 105.
        val alphaTitle = (300 * altScale - 45).toInt()
        if (alphaTitle > 0) {
            if (!isDrawingOverride) {
                bitmapTitle.getBitmap()?.let {
                    val leftIconsOffset = shell.getLeftIconsOffset().toInt()
                    val rightIconsOffset = shell.getRightIconsOffset().toInt()
                    val w = (it.width / bitmapTitle.lastSlscale).toInt()
                    val h = (it.height / bitmapTitle.lastSlscale).toInt()
                    // Centered, but pushed right of the shell's left icons; the width is cut to
                    // stop at the right icons.
                    val interesLeft = max((measuredWidth - w) / 2, leftIconsOffset + RealSizes.intSize16)
                    // -yPayoutScalePos undoes the canvas translate; the title rises by floatSize30
                    // as the header collapses.
                    val top = (-yPayoutScalePos + Display.topPadding + (UIShell.panelHeight - h) / 2 - RealSizes.floatSize30 * (1f - altScale)).toInt()
                    val iw = min(w, measuredWidth - rightIconsOffset - interesLeft)
                    Paints.Rect.set(interesLeft, top, interesLeft + iw, top + h)
                    ImageDrawer2.DrawImageXY(canvas, it, Paints.Rect, true, alphaTitle)
                }
            }
        }
        val bitmapMenu = getterMenu.getBitmap()
        // The menu icon over viewCurrencies fades as the header collapses or the card expands,
        // whichever is further along.
        val alphaF = min(altScaleb, 1f - kCards)
        if (bitmapMenu != null) {
            if (alphaF > 0f) {
                val offset = RealSizes.intSize10
                // Shifted by -yPayoutScalePos because the canvas is still translated.
                Paints.Rect.set(viewCurrencies.left + offset, (viewCurrencies.top + offset - yPayoutScalePos).toInt(), viewCurrencies.right - offset, (viewCurrencies.bottom - offset - yPayoutScalePos).toInt())
                ImageDrawer2.DrawImage(canvas, bitmapMenu, Paints.Rect, false, true, (255 * alphaF).toInt(), false)
            }
        }
        canvas.restore()
    }

    /**
     * Refreshes the buttons for the new selection; no match gives an empty button list.
     */
    fun onSelectedCurrencyChanged() {
        val selected = listCardDrawers.find { it.data.getInteger(null, "currencyId") == payout.selectedCurrency }
        prepareAndSetButtons(selected?.data)
    }

    /**
     * Selects the neighbouring card in the given direction and wraps around the ends. Example:
     * with 3 cards and index 2 selected, direction 1 gives 3, which wraps to 0. It scrolls the row
     * so the new card is centered, then records the old index as positionPrevious for the dot and
     * card cross-fade.
     */
    fun swipeCard(direction: Int) {
        val selected = listCardDrawers.find { it.data.getInteger(null, "currencyId") == payout.selectedCurrency }
        val index = listCardDrawers.indexOf(selected)
        var nextIndex = listCardDrawers.indexOf(selected) + (if (direction < 0) -1 else 1)
        nextIndex = if (nextIndex == listCardDrawers.size) 0 else if (nextIndex == -1) listCardDrawers.size - 1 else nextIndex
        payout.selectedCurrency = listCardDrawers.getOrNull(nextIndex)?.data?.getInteger(null, "currencyId")
        try {
            val card = linearCards.getChildAt(nextIndex)
            val xCoordinate = card.left
            // Centers the card: its left edge plus half the difference between card width and view
            // width.
            scrollCards.scrollX = xCoordinate + (card.measuredWidth - measuredWidth) / 2
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        payout.hideSelectedCurrency = false
        positionPrevious = index
        animationPreviousCurrency = 1f
        invalidate()
    }

    /**
     * Re-runs layout when the message id matches Display data, since setupLayout depends on
     * display offsets.
     */
    override fun handle(i: Int, msg: Any?) {
        if (Display.data.id == i) {
            setupLayout()
        }
    }
}
