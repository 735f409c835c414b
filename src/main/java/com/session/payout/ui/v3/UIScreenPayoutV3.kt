/*
 * Shows the payout history as a scrolling list, with a collapsible header and a card panel drawn
 * over it. The payout options request fills dataPayout and then calls setupListRequest. That
 * method builds request args from the currency, the date range and the search query, and reloads
 * listView only when the hashed args change. The custom list function adds a date-filter row,
 * inserts a centered date heading wherever the heading text changes, and puts dataHeader at index
 * 0. Scroll and touch listeners snap the header fully open or fully collapsed, using layout sizes
 * that calcConsts stores in the companion object.
 */
package com.session.payout.ui.v3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.session.core.api.RequestDynamic
import com.session.core.components.SimpleRequestComponentScreen
import com.session.core.components.setRequest
import com.session.core.data.DataItemTitleCenter
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.formatOrNull
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.showDialogRequestCurrencyV2
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.scrollHeader
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterAdvanced
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.EnumSwipeResolution
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.DateFormats
import com.session.payout.ModuleLoader
import com.session.payout.api.PayoutApi
import com.garraria.ArgumentHasher
import com.garraria.CharsStyler
import com.garraria.Dimen
import com.garraria.Paints
import com.garraria.ScreenUtils
import com.garraria.image.ImageLoader
import com.garraria.recycle.UIRequestRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.max

@SuppressLint("ResourceType")
@Keep
class UIScreenPayoutV3(context: Context) : BaseScreen(context), IScreenOnKeyBack, IScreenFilter, IScreenFilterAdvanced {

    /**
     * Assigning a different value rebuilds the list request and notifies panelCards; assigning the
     * same value does nothing.
     */
    var selectedCurrency: Int? = null
        set(value) {
            val change = field != value
            field = value
            if (change) {
                setupListRequest()
                panelCards.onSelectedCurrencyChanged()
            }
        }
    /**
     * When true, the request is sent with a null currency while selectedCurrency keeps its value;
     * isBlockBack sets it on back press.
     */
    var hideSelectedCurrency = false
        set(value) {
            val change = field != value
            field = value
            if (change) {
                setupListRequest()
            }
        }
    /**
     * Holds the latest payout options response; it is set in the initPayoutOptions callback.
     */
    var dataPayout: DataResultDynamic? = null
    /**
     * Kept so that a swipe-refresh event in handle can re-run the payout options request.
     */
    private var componentRequest: SimpleRequestComponentScreen<DataResultDynamic>? = null

    /*  DATES  */

    var date1: Date? = null
    var date2: Date? = null
    /**
     * Passed to the dates row as "withDates"; ActionKicksWithDates toggles it, and clearing both
     * dates resets it.
     */
    private var withDates = false
    /**
     * These strings go into the request args, whereas the dates row gets its text from
     * formatterRequest.
     */
    private val strDateFrom: String? get() = date1?.let { DateFormats.Year_Month_Day.formatOrNull(it) }
    private val strDateTo: String? get() = date2?.let { DateFormats.Year_Month_Day.formatOrNull(it) }
    private val formatterRequest = SimpleDateFormat("yyyy-MM-dd")
    /**
     * A heading for a date in the current year uses the yearless pattern; a date from any other
     * year uses the pattern that ends with the year.
     */
    private val formatterCellMin = SimpleDateFormat("dd MMMM")
    private val formatterCellMax = SimpleDateFormat("dd MMMM yyyy")

    /*  LIST  */

    @SuppressLint("ClickableViewAccessibility")
    @JvmField
    val listView = UISessionRequestRecycle(context).apply {
        asyncAdapter = true
        // isBottomDirection remembers the last scroll direction, and isTouched stays true while a
        // finger drags, so snapping can wait for the release.
        var isBottomDirection = true
        var isTouched = false
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Snaps once scrolling settles, but only if no finger is down; a drag is snapped
                // instead by the touch listener on release.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isTouched) {
                    tryScroll(this@apply, isBottomDirection)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A positive dy means the content moved toward the list end; zero counts as the
                // opposite direction.
                isBottomDirection = dy > 0
                // Invalidates the card panel on every scroll step so it redraws against the new
                // list position.
                refreshPanelCards()
            }
        })
        recycleView.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                isTouched = true
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                // Snaps on release or cancel, using the direction from the last onScrolled call.
                tryScroll(this, isBottomDirection)
                isTouched = false
            }
            // Returning false lets the RecyclerView keep handling the touch normally.
            false
        }
        setCustomGetListFunction { request, _args ->
            val list = arrayListOf<Any?>()
            // The first row is always the dates item, which the companion init maps to
            // UIItemPayoutHistoryDates; it carries both dates in request format and the flag.
            list.add(DataResultDynamic.DataItemDynamic.Create(0, SubtypePayoutHistoryDates).also { item ->
                item.setString(date1?.let { formatterRequest.formatOrNull(it) }, "dateFrom")
                item.setString(date2?.let { formatterRequest.formatOrNull(it) }, "dateTo")
                item.setBoolean(withDates, "withDates")
            })

            // If getList returns null, the list holds only the dates row and, once addHeader runs,
            // the header.
            val arrayList = request.getList(*_args)
            if (arrayList != null) {
                val calendar = Calendar.getInstance()
                val year = calendar[Calendar.YEAR]
                // Starts as "" so that the first non-empty heading always gets a title row.
                var lastHeading: String? = ""
                arrayList.forEach { data ->
                    // Добавляем заголовки
                    val date = (data as? DataResultDynamic)?.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")
                    val heading = date?.let { parsedDate ->
                        calendar.time = parsedDate
                        val dateYear = calendar[Calendar.YEAR]
                        (if (dateYear == year) formatterCellMin else formatterCellMax).format(parsedDate)
                    } ?: (data as? DataResultDynamic)?.getString(null, "date")
                    // Adds a heading only when the text differs from the previous one, so headings
                    // A, A, B give: title A, item, item, title B, item. Equal headings that are
                    // not adjacent repeat their title.
                    if (heading != null && heading != lastHeading) {
                        lastHeading = heading
                        list.add(DataItemTitleCenter(CharsStyler.simple(heading, 14, 0xff999999.toInt()), 0xfff5faff.toInt(), Dimen.d25, false, 14))
                    }
                    list.add(data)
                }
                // Добавляем элементы отсутствия данных
                if (query == null && request is RequestDynamic && request.hasCache(*_args) && arrayList.isEmpty()) {
                    list.add(DataItemPayoutEmpty())
                }
            }
            // Runs last, so the header ends up ahead of the dates row.
            addHeader(list)
            scrollHeader.replaceEmptyView(list as ArrayList<Any>)
            list
        }
        // If the current To date is earlier than the picked From date, To moves to the picked
        // date, so From never ends up after To.
        setActionListener(ActionKicksCalendarFrom) { _, _, _ ->
            coreUi.showDialogCalendar(context, date1) { date ->
                if (date2?.before(date) == true) {
                    date2 = date
                }
                date1 = date
                setupListRequest()
            }
        }
        // Clearing From turns withDates off only if To is also empty.
        setActionListener(ActionKicksClearFrom) { _, _, _ ->
            date1 = null
            if (date2 == null) {
                withDates = false
            }
            setupListRequest()
        }
        // The picker opens at To, or at From if To is null; a pick earlier than From is clamped to
        // From.
        setActionListener(ActionKicksCalendarTo) { _, _, _ ->
            coreUi.showDialogCalendar(context, date2 ?: date1) { date ->
                date2 = if (date1 != null && date.before(date1)) date1 else date
                setupListRequest()
            }
        }
        setActionListener(ActionKicksClearTo) { _, _, _ ->
            date2 = null
            if (date1 == null) {
                withDates = false
            }
            setupListRequest()
        }
        // Turning the flag off clears both dates. If the args do not change (for example, turning
        // it on with no dates), setupListRequest returns false, so the adapter is reloaded to
        // redraw the dates row with the new flag.
        setActionListener(ActionKicksWithDates) { _, _, _ ->
            if (withDates) {
                withDates = false
                date1 = null
                date2 = null
            } else {
                withDates = true
            }
            if (!setupListRequest()) {
                reloadAdapter()
            }
        }
    }

    /*  SWITCH  */

    private var lastArgs = Request.EmptyArgs

    /*  INIT  */

    init {
        // calcConsts must run first because setProgressViewOffset reads heightHeader, which it
        // computes; the list sits below the top panel offset.
        calcConsts()
        this@UIScreenPayoutV3.addView(listView, LPR.create().marginTop(getOffset(TopLayout.Panel)).get())
        listView.setProgressViewOffset(heightHeader)
    }

    /*  HEADER  */

    private val dataHeader = UIItemPayoutHeader(context)

    /*  CARDS  */

    private val panelCards = UIPanelCards(context, this)

    /**
     * Runs after dataHeader and panelCards are initialized, because Kotlin runs initializers and
     * init blocks in declaration order.
     */
    init {
        this@UIScreenPayoutV3.addView(panelCards, LPR.create().get())
        ModuleLoader.checkCurrency()
        initPayoutOptions()

        // The first and third resolutions are allowed only with a currency selected, and the
        // second never. The fourth also needs the panel open and x no greater than heightHeader.
        setupSwipeable(
            onSwipeX = { panelCards.swipeCard(it);true },
            onSwipeY = { panelCards.hideCard();true },
            getResolutions = { _, x ->
                DataSwipeResolutions(
                    if (selectedCurrency != null) EnumSwipeResolution.Yes else EnumSwipeResolution.No,
                    EnumSwipeResolution.No,
                    if (selectedCurrency != null) EnumSwipeResolution.Yes else EnumSwipeResolution.No,
                    if (selectedCurrency == null || !panelCards.isOpen || x > heightHeader) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
                )
            }
        )
    }

    /**
     * Returns true only when a new request was issued; ActionKicksWithDates relies on false to
     * reload the adapter itself.
     */
    private fun setupListRequest(): Boolean {
        val array = Args(
            if (hideSelectedCurrency) null else selectedCurrency,
            strDateFrom,
            strDateTo,
            query
        )
        // Equal hashes mean nothing changed, so re-entering the same query or re-picking the same
        // dates does not refetch.
        if (ArgumentHasher.Get(*lastArgs) != ArgumentHasher.Get(*array)) {
            lastArgs = array
            listView.associatedWithCounter = "wallet_count"
            listView.setData(PayoutApi.history, *array)
            listView.requestUpdate()
            return true
        }
        return false
    }

    /*  SEARCH  */

    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = "wallet".overlayByAppData()
    override fun getScreenBottomLayout(): BottomLayout = BottomLayout.Navigation
    override fun getScreenTopLayout(): TopLayout = TopLayout.Top
    override fun getPlaceholder(): CharSequence = getStr("search")

    private var query: String? = null
    /**
     * Debounces input: each call cancels the pending runnable, so only the last query typed within
     * 500 ms triggers a request.
     */
    override fun setFilter(query: String?) {
        this.query = query
        removeCallbacks(runnableSearch)
        postDelayed(runnableSearch, 500)
    }

    private val runnableSearch: Runnable = Runnable {
        setupListRequest()
    }

    override fun getTitle(): CharSequence = ""

    override fun getInAppUrl() = "/payout"

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    /**
     * Swipe-refresh re-runs the payout options request; its callback then calls setupListRequest
     * again.
     */
    override fun handle(event: Int, data: Any?) {
        super.handle(event, data)
        if (UIRequestRecycle.EventSwipeRefresh == event) {
            componentRequest?.requestUpdate()
        }
    }

    /**
     * When the list is at the very top, the first back press with a currency selected hides the
     * currency and is consumed; with no currency, back goes through. When the list is not at the
     * top, back scrolls it to the top and is consumed.
     */
    override fun isBlockBack(): Boolean {
        return if (listView.firstVisibleIndex == 0 && listView.topOffsetForFirstVisible == 0) {
            if (selectedCurrency != null) {
                hideSelectedCurrency = true
                refreshPanelCards()
                true
            } else {
                false
            }
        } else {
            listView.scrollToPositionWithOffsetAndDuration(0, 0, 20F)
            true
        }
    }

    /*  FUNCTIONS  */
    private fun initPayoutOptions() {
        // The request is keyed by the current currency id. Each result stores dataPayout,
        // refreshes the list args, and clears the card panel's payout data.
        componentRequest = setRequest(this, api.payoutApi.payoutOptions, Request.Args(ModuleLoader.currencyData?.getInteger(null, "id")), {
            dataPayout = it
            setupListRequest()
            panelCards.cleanPayoutData()
        }).also { it.setShowCacheUntilProgress(true).setEveryAttachFirst(true).setTransparentProgress() }
    }

    /**
     * Re-requests payout options only when the chosen currency differs from the current one.
     */
    fun showDialogCurrency() {
        showDialogRequestCurrencyV2(context) {
            if (ModuleLoader.currencyData != it) {
                ModuleLoader.currencyData = it
                initPayoutOptions()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // If the user enabled dates but picked none, the flag is dropped when the screen leaves
        // the window.
        if (date1 == null && date2 == null) {
            withDates = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Refreshes the list every time the screen is attached again.
        listView.requestUpdate()
    }

    /** Добавление заголовков */
    private fun addHeader(list: ArrayList<Any?>) {
        list.add(0, dataHeader)
    }

    override fun onFilterBarVisible(visible: Boolean) {
        panelCards.invalidate()
    }

    fun refreshPanelCards() {
        panelCards.invalidate()
    }

    companion object {
        /*  CONSTS  */
        const val AspectCard = 0.628f
        @JvmField
        val interpolator = AccelerateDecelerateInterpolator()

        /*  HEADER  */
        var heightHeaderMin = Dimen.d50
        var someRelativeValue = Dimen.d50
        var amountHeightMax = 0F
        var amountHeightMin = 0F
        var amountHeightMin2 = 0F
        var HeightHeaderMax = Dimen.d50
        var widthHeader = Dimen.d250
        var heightHeader = Dimen.d250
        var heightHeaderCards = Dimen.d250
        var widthHeaderCard = Dimen.d250
        var sizeImageUser = 0
        const val FactorMaxWidthMin = 0.6f
        const val FactorMaxWidthMax = 0.669f
        var factorCurrencyCard = 0.5f
        var factorCurrencyMax = 0F

        /*  BUTTONS  */
        var WidthButton = 0F
        var PaddingButton = 0F
        var XButtonCenter = 0F
        var XButtonOne = 0F
        var XButtonTwo = 0F

        /*  ACTIONS KICKS  */
        const val ActionKicksCalendarFrom = "ActionKicksCalendarFrom"
        const val ActionKicksClearFrom = "ActionKicksClearFrom"
        const val ActionKicksCalendarTo = "ActionKicksCalendarTo"
        const val ActionKicksClearTo = "ActionKicksClearTo"
        const val ActionKicksWithDates = "ActionKicksWithDates"

        /*  SUBTYPES  */
        const val SubtypePayoutHistoryDates = "SubtypePayoutHistoryDates"

        init {
            ListVisualizer.Register(PayoutApi.history.name) { UIItemPayoutOperation(it) }
            ListVisualizer.Register(SubtypePayoutHistoryDates) { UIItemPayoutHistoryDates(it) }
        }

        /**
         * Worked example for a width of 1080: heightHeader = 678, HeightHeaderMax = 678 because
         * heightHeaderMin is 0, someRelativeValue = 123, heightHeaderCards = 433 and
         * widthHeaderCard = 507.
         */
        fun calcConsts() {
            widthHeader = ScreenUtils.getW().toInt()
            heightHeader = (widthHeader * AspectCard).toInt()
            heightHeaderMin = -0
            HeightHeaderMax = heightHeader - heightHeaderMin
            someRelativeValue = (heightHeader / 5.5F).toInt()
            heightHeaderCards = (heightHeader * 3.2F / 5).toInt()
            widthHeaderCard = (heightHeaderCards * 8.2F / 7).toInt()
            sizeImageUser = heightHeader / 2 - Dimen.d48
            amountHeightMin = someRelativeValue * 0.6F
            amountHeightMin2 = someRelativeValue * 0.7F
            amountHeightMax = someRelativeValue * 1.25F
            // Two buttons with a gap of f20 are centered. WidthButton is capped at f140.
            // XButtonTwo equals XButtonOne + WidthButton + f20, so the second button starts right
            // after the gap.
            WidthButton = ((widthHeader - Dimen.f60 - Dimen.f20) / 2).coerceAtMost(Dimen.f140)
            PaddingButton = (widthHeader - WidthButton - WidthButton - Dimen.f20) / 2
            XButtonCenter = (widthHeader - WidthButton) / 2
            XButtonOne = PaddingButton
            XButtonTwo = (widthHeader + Dimen.f20) / 2
        }

        /** Scale that fits the layout into the given width, never above the start scale */
        fun calcScale(sl: StaticLayoutWrapper, start: Float, width: Float): Float {
            // Example: with start 1, layout width 200 and target width 100 the scale is 0.5; with
            // target width 300 the ratio is capped at 1, so the scale stays 1.
            return start * (width / (sl.width * start)).coerceAtMost(1F)
        }

        fun createCurrencyBitmap(th: String): Bitmap {
            // Bitmaps are cached in memory per currency key, so the symbol is drawn only once per
            // key.
            val key = "PayoutCurrency_$th"
            var bitmap = com.garraria.image.ImageLoader.getBitmapFromMemCache(key)
            if (bitmap == null) {
                val sl = Paints.GetSL(
                    th.currencySymbol(40, Color.WHITE),
                    "OpenSans-Regular.ttf",
                    40,
                    Color.WHITE
                )
                val width = sl.getMaxLineWidth().toInt()
                val height = sl.height
                // Each side is at least d5, so an empty symbol layout still gives a valid bitmap.
                bitmap = Bitmap.createBitmap(max(width, Dimen.d5), max(height, Dimen.d5), Bitmap.Config.ARGB_8888)
                sl.draw(Canvas(bitmap))
                ImageLoader.addBitmapToMemoryCache(key, bitmap)
            }
            return bitmap
        }

        fun drawSl(canvas: Canvas, sl: StaticLayoutWrapper, x: Float, y: Float, start: Float, width: Float, alpha: Int, left: Boolean = true): Float {
            canvas.save()
            // Only the horizontal scale shrinks to fit the width; the vertical scale stays at
            // start.
            val wdd = (width / (sl.width * start)).coerceAtMost(1F)
            val scale = start * wdd
            // When left is false, the text shifts right by the width it lost, so its right edge
            // stays where the unshrunk text would end. With start 1, width 100 and layout width
            // 200, the scale is 0.5 and the shift is 100.
            val px = (start - scale) * sl.width
            canvas.translate(x + if (left) 0F else px, y + 0F)
            canvas.scale(scale, start)
            // The layout's alpha is restored after drawing, so a shared layout keeps its own
            // alpha.
            sl.setAlphaSafety(alpha)
            sl.draw(canvas)
            sl.restoreAlpha()
            canvas.restore()
            // Returns the horizontal scale actually applied, so callers can place things next to
            // the text.
            return scale
        }

        private fun tryScroll(recycle: UISessionRequestRecycle, isBottomDirection: Boolean) {
            // Acts only when the header is partly visible: the first item is index 0 and its top
            // is above the fully collapsed offset.
            if (recycle.firstVisibleIndex == 0 && recycle.topOffsetForFirstVisible > -HeightHeaderMax) {
                // Collapses fully. With HeightHeaderMax 678: an offset of -200 leaves 478 visible,
                // at least half, so it takes 125 ms; an offset of -500 leaves 178 visible, so it
                // takes 300 ms.
                if (isBottomDirection) {
                    recycle.scrollToPositionWithOffsetAndDuration(
                        0,
                        -HeightHeaderMax,
                        if (recycle.topOffsetForFirstVisible + HeightHeaderMax >= HeightHeaderMax / 2) {
                            125f
                        } else {
                            300f
                        },
                    )
                } else if (recycle.topOffsetForFirstVisible != 0) {
                    recycle.scrollToPositionWithOffsetAndDuration(
                        0,
                        0,
                        // Если мы тащим вниз, чтобы вернуть на ноль, мы возвращаем мгновенно (при условии, если тащим хотя бы половину)
                        if ((HeightHeaderMax - (recycle.topOffsetForFirstVisible + HeightHeaderMax)) >= HeightHeaderMax / 2) {
                            125f
                        } else {
                            300f
                        },
                    )
                }
            }
        }
    }
}
