/*
 * Shows a store's showcase as a two-column grid of goods, folders and categories loaded through
 * MarketApi.marketShowcaseV2, with folder navigation kept in a back stack of nodes. A custom list
 * function reworks each loaded page before display. It tags items with edit and currency data,
 * puts a gift header or the open category on top, and in edit mode trims the list and appends an
 * "add item" tile. openFolder pushes a node and handleBack pops one, and both reload the list for
 * that node's folder id and restore scroll. The top node also supplies the title and decides
 * whether gifts may show. Gift data is fetched on attach and on swipe refresh, and handle()
 * reloads the list only when the cached gifts change.
 */
package com.session.market.ui.store.main.showcase

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.postMainThread
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.interfaces.getApi
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.ViewHelper
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.session.market.StoreGiftSubtypes
import com.session.market.api.MarketApi
import com.session.market.ui.store.main.StoreMainController
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail
import com.garraria.modules.Helpers
import com.garraria.nowLong
import com.garraria.recycle.UIArrayRecycle
import com.garraria.recycle.UIRequestRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.hasSuccessEvent
import com.garraria.updater.list
import com.garraria.updater.string
import com.garraria.weekInMilliseconds

/**
 * A screen bound to one store; the controller receives basket display and header invalidation
 * calls.
 */
@SuppressLint("ResourceType", "ViewConstructor")
class UIPageStoreShowcaseDynamic2(context: Context, private val screen: StoreMainController, marketData: DataResultDynamic) :
    BaseScreen(context) {

    /**
     * Read once from the initial data, so setMarketData never changes the store, the basket helper
     * or request arguments.
     */
    private val marketId = marketData.getInteger(0, "id")
    private var marketData: DataResultDynamic = marketData
    private val bh = BasketHelper.Companion.instance(marketId)

    private var _iScreenStore: IMarketHelper.IScreenStore? = null
    /**
     * Searches the parent views for a store screen and caches the result until detach; while none
     * is found the search repeats on every access.
     */
    private val iScreenStore: IMarketHelper.IScreenStore?
        get() {
            if (_iScreenStore == null)
                _iScreenStore = ViewHelper.SearchParent(IMarketHelper.IScreenStore::class.java, this)
            return _iScreenStore
        }
    /**
     * False when no parent store screen is found.
     */
    private val isEditMode: Boolean
        get() = iScreenStore?.isEditMode == true

    /**
     * id is the folder id sent as the second request argument (null means the root). firstItem,
     * topOffset and isMinState record where the user was on this level when leaving it, so
     * handleBack can restore it.
     */
    class BackStackNode(
        val id: Int?,
        val name: String?,
        val image: String?,
        var firstItem: Int,
        var topOffset: Int,
        val data: DataResultDynamic.DataItemDynamic?,
    ) {
        var isMinState: Boolean = false
    }

    /**
     * Starts with a root node whose id and data are null, so a size above one means a folder is
     * open; handleBack never removes this root.
     */
    private var backStackNodes: java.util.ArrayList<BackStackNode> =
        arrayListOf<BackStackNode>().apply {
            add(BackStackNode(null, null, null, 0, 0, null))
        }

    val listView: UISessionRequestRecycle = getUIRecycle(this).apply {
        setGrid(2)
        setAnimationDuration(100)
        setTag(this@UIPageStoreShowcaseDynamic2.marketData)
        setActions(generateActions() as HashMap<String, UIArrayRecycle.DataClickListener2<Any>>)
        // Runs on every request result; e holds the request arguments (store id, folder id).
        setCustomGetListFunction { _, e ->
            val lastStackItem = backStackNodes.lastOrNull()
            val lastStack = lastStackItem?.data
            // True when the open node was entered from a category item; that item is then shown as
            // the list's first row.
            val hasCategory = lastStack?.subtype == "SubtypeCategoryRequestMarketShowcaseV2"

            val list = MarketApi.createGoodsList(
                MarketApi.marketShowcaseV2,
                e,
                true
            )

            // Both flags are computed before gifts, category or add tile are inserted, so they
            // describe only the server result.
            val hasInData = list.isNotEmpty()
            val startsWithNoData = list.getOrNull(0) is DataItemNoDataFix
            // Copies edit state, showcode and currency from the store data into each item so item
            // views can read them without the page.
            list.forEach {
                (it as? DataResultDynamic)?.run {
                    setBoolean(this@UIPageStoreShowcaseDynamic2.isEditMode, "isEditMode")
                    setString(
                        this@UIPageStoreShowcaseDynamic2.marketData.getString(
                            null,
                            "cv_showcode"
                        ), "cv_showcode"
                    )
                    setString(
                        this@UIPageStoreShowcaseDynamic2.marketData.getString(
                            null,
                            "currency"
                        ), "currency"
                    )
                }
            }
            // Gifts appear only at the root and outside edit mode.
            if (canShowGifts()) {
                val _giftData = getApi().marketGiftsApi.getMarketStoreGifts.getCacheData(marketId)
                // The hash is kept so handle() can skip a reload when the cached gifts have not
                // changed.
                lastHashGifts = _giftData?.hashCode()
                // keep gifts that have not ended and start within a week
                _giftData?.list("items")?.filter {
                    val gift = it as DataItemDynamic
                    val timeFrom =
                        gift.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_from")?.time
                    val timeTo = gift.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_to")?.time
                    val now = nowLong
                    val weekMilliseconds = weekInMilliseconds
                    // Example: a gift starting in 8 days is dropped, one starting in 6 days is
                    // kept; a gift with missing dates is never dropped for that date.
                    val startsLater = timeFrom != null && (now + weekMilliseconds) <= timeFrom
                    val expired = timeTo != null && timeTo <= now
                    !(startsLater || expired)
                }?.takeIf { it.isNotEmpty() }?.let {
                    // One gift becomes its own header with the single-gift subtype; several are
                    // wrapped in a new item holding them under "items".
                    val header = if (it.size == 1) {
                        (it[0] as DataItemDynamic).apply {
                            subtype = StoreGiftSubtypes.subtypeStoreGift
                        }
                    } else {
                        DataItemDynamic().apply {
                            subtype = StoreGiftSubtypes.subtypeStoreGifts
                            setDynamicArray(it, "items")
                        }
                    }
                    header.setIsHeader(true)
                    header.setItemOffset(AppConst.GridPadding1)
                    list.add(0, header)
                }
            }
            // Added after the gift header, but gifts only show at the root where there is no
            // category, so the category always ends up first.
            if (hasCategory) {
                lastStack?.let {
                    // The category header is always drawn outside edit mode, whatever the page
                    // state.
                    it.setBoolean(false, "isEditMode")
                    list.add(0, it)
                }
            }
            // && binds tighter than ||, so this runs in edit mode, or when the store is editable
            // and the request result starts with a no-data placeholder.
            if (iScreenStore?.isEditable == true && startsWithNoData || this@UIPageStoreShowcaseDynamic2.isEditMode) {
                // Set at the first category and kept. Example at root: goods A, category C, goods
                // B, folder F keeps A, C, F and removes B.
                var isAdded = false
                // drop no-data placeholders; outside a category also drop plain items once a section was met
                list.removeAll {
                    val isCategory =
                        (it as? DataResultDynamic.DataItemDynamic)?.subtype == "SubtypeCategoryRequestMarketShowcaseV2"
                    val isFolder =
                        (it as? DataResultDynamic.DataItemDynamic)?.subtype == "SubtypeFolderRequestMarketShowcaseV2"
                    isAdded = isAdded || isCategory
                    it is DataItemNoDataFix || (!hasCategory && isAdded && !isCategory && !isFolder)
                }
                // Folder id from the second request argument, null at the root.
                val toFolder = (e.getOrNull(1) as? Int)
                // append the "add item" tile
                list.add(createAdd(this@UIPageStoreShowcaseDynamic2, toFolder, list, hasCategory))
            }
            // hasInData tells the controller whether the server returned any rows, regardless of
            // inserted headers or tiles.
            this@UIPageStoreShowcaseDynamic2.postMainThread {
                screen.invalidateHeader(hasInData)
            }
            list
        }
        // Initial load is the root level, so folder id is null.
        setData(MarketApi.marketShowcaseV2, *Request.Args(marketId, null))
        // Skipped when no personal helper is registered; the same setup is repeated on each folder
        // change.
        Helpers.get(IMarketPersonalHelper::class.java)?.setupShowcaseList(this, marketId, null)
    }

    init {
        // Adds the wallet panel for this store to the bottom frame.
        getUIBottomFrame(this).apply {
            addView(
                UIPanelShowcaseWalletDynamic(context, marketId),
                LPR.createMW().get()
            )
        }
    }

    /**
     * Hash of the gift cache data seen by the last list build; null when no gifts were read.
     */
    private var lastHashGifts: Int? = null

    /**
     * The list view is built with add left true; the false branch only opens the detail screen
     * without a goods list.
     */
    private fun generateActions(add: Boolean = true) = hashMapOf<String, UIArrayRecycle.DataClickListener2<DataItemDynamic>>()
        .apply {
            // Stores the tapped view's top on the current node before openFolder pushes a new one,
            // so returning restores the offset.
            put(MarketHelper.actionOpenItemFolder) { view, _, item ->
                item.getInteger(null, "id")?.let { folderId ->
                    backStackNodes.lastOrNull()?.topOffset = view.top
                    val position = listView.getPositionByView(view)
                    openFolder(folderId, position, item)
                }
            }
            put(MarketHelper.actionOpenItemGoods) { view, _, item ->
                MarketApi.tryAddGoodsToMemoryCache(marketData, item)

                if (add) {
                    // Open the landing link in-app when it can be handled
                    innerLinkOrNull(item.string("landing_link"))?.run {
                        runUrl()
                        return@put
                    }
                    // Passes every goods item now in the adapter so the detail screen can move
                    // between them.
                    val list =
                        listView.adapter.filter { it is DataResultDynamic.DataItemDynamic && it.subtype == "SubtypeGoodsRequestMarketShowcaseV2" }
                            .map { it as DataResultDynamic.DataItemDynamic }
                    toContent(
                        UIScreenGoodsDetail(
                            context,
                            item.id.toInt(),
                            items = list
                        )
                    )
                } else {
                    toContent(UIScreenGoodsDetail(context, item.id.toInt()))
                }
            }

            put(MarketHelper.actionAddToBasketGoods) { view, _, item ->
                bh.Put(item, null)
                screen.showBasket(true)
            }

            // Needs both the basket's approval and a wallet; without a wallet nothing happens. The
            // wallet's code is passed as the currency.
            put(MarketHelper.actionAddToPresent) { view, _, item ->
                if (bh.CanPutCustomCurrency(item)) {
                    bh.walletCV?.let {
                        bh.Put(item, it.getString("", "code"))
                        screen.showBasket(true)
                    }
                }
            }

            put(MarketHelper.actionShareGoods) { view, _, item ->
                item.getString(null, "landing_link")?.notEmpty()?.let { CoreStarter.Share(context, "", it) }
            }
        }

    /**
     * Stores the flag on the parent store screen, so isEditMode reads it back from there. Leaving
     * edit mode inside a category goes back one level, since a category level comes from edit
     * mode. Otherwise the list is rebuilt so the list function applies the new mode, and both
     * paths end scrolled to the top.
     */
    private fun applyEditMode(flag: Boolean) {
        iScreenStore?.isEditMode = flag
        val firstStackItem = backStackNodes.lastOrNull()
        val firstStack = firstStackItem?.data
        listView.setOnlyChangeAll(!flag)
        if (!flag && firstStack?.subtype == "SubtypeCategoryRequestMarketShowcaseV2") {
            handleBack()
        } else {
            listView.reloadAdapter()
        }
        listView.scrollToPositionWithOffset(0, 0, false)
    }

    /**
     * Returns true when a level was popped, false at the root so the caller can handle back
     * itself.
     */
    fun handleBack(): Boolean {
        if (backStackNodes.size > 1) {
            val lastMinState = if (screen.isMinState()) 1 else 0
            backStackNodes.removeAt(backStackNodes.lastIndex)
            val lastItem = backStackNodes.getOrNull(backStackNodes.lastIndex)
            if (lastItem != null) {
                // Requests the previous node's folder, null at the root, and reapplies the
                // personal helper for it.
                listView.setData(MarketApi.marketShowcaseV2, *Request.Args(marketId, lastItem.id))
                Helpers.get(IMarketPersonalHelper::class.java)?.setupShowcaseList(
                    listView,
                    marketId,
                    lastItem.id
                )
                // A second update half a second later, on top of the one setData may trigger.
                postDelayed({ listView.requestUpdate() }, 500)
                searchNavShell(this)?.setupIconsAndTitle()
                if (lastMinState != if (lastItem.isMinState) 1 else 0)
                    listView.scrollToPositionWithOffset(lastMinState, 0, false)
                // A saved first item of 0 scrolls to the top; any other restores the saved
                // position and offset.
                if (lastItem.firstItem == 0)
                    listView.scrollToPositionWithOffset(0, 0, false)
                else
                    listView.scrollToPositionWithOffset(lastItem.firstItem, lastItem.topOffset, false)
            }
            return true
        }
        return false
    }

    fun hasInStack(): Boolean {
        return backStackNodes.size > 1
    }

    /**
     * Each attach refreshes the list and requests gifts; the gift response reaches handle().
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
        getApi().marketGiftsApi.getMarketStoreGifts.Send(marketId)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the cached parent so it is searched again after reattaching.
        _iScreenStore = null
    }

    override fun getIcons(): java.util.ArrayList<DataShellIcon> {
            val list = arrayListOf<DataShellIcon>()
            // Icons show only for editable stores; the toggle shows edit-on when not editing, and
            // settings only while editing.
            if (iScreenStore?.isEditable == true) {
                list.add(DataShellIcon(if (!isEditMode) "ic_action_edit_on_png" else "ic_action_edit_off_png") {
                    applyEditMode(!isEditMode)
                })
                if (isEditMode) list.add(
                    DataShellIcon("ic_settings_png") {
                        runUrl(
                            "/marketpersonal/edit/${marketId}"
                        )
                    }
                )
            }

            return list
        }
    override fun getInAppUrl(): String
        = "/showcase/$marketId"

    val lastName: String?
        get() = backStackNodes.lastOrNull()?.name

    val lastImage: String?
        get() = backStackNodes.lastOrNull()?.image

    /**
     * topOffset, when given, overrides the offset of the level being left. The current node saves
     * newPosition and the min state, then a node for the folder with its name and image is pushed.
     * The list reloads for that folder and scrolls to row 1 in min state, else 0.
     */
    fun openFolder(
        toFolderId: Int,
        newPosition: Int,
        data: DataResultDynamic.DataItemDynamic,
        topOffset: Int? = null
    ) {
        if (topOffset != null)
            backStackNodes.lastOrNull()?.topOffset = topOffset
        val lastMinState = if (screen.isMinState()) 1 else 0
        backStackNodes.lastOrNull()?.run {
            firstItem = newPosition
            isMinState = lastMinState != 0
        }
        backStackNodes.add(
            BackStackNode(
                toFolderId,
                data.getString(null, "name"),
                data.getString(null, "image"),
                0,
                0,
                data
            )
        )
        listView.setData(MarketApi.marketShowcaseV2, marketId, toFolderId)
        Helpers.get(IMarketPersonalHelper::class.java)?.setupShowcaseList(
            listView,
            marketId,
            toFolderId
        )
        listView.requestUpdate()
        searchNavShell(this)?.setupIconsAndTitle()
        listView.scrollToPositionWithOffset(lastMinState, 0, false)
    }

    val folderId: Int?
        get() = backStackNodes.lastOrNull()?.id

    /**
     * Root data is null, so the root shows the "catalog" string.
     */
    override fun getTitle(): CharSequence
        = backStackNodes.lastOrNull()?.data?.getString(null, "name") ?: getStr("catalog")

    /**
     * Reloads only when the currency changes, since items copy it during list building; a changed
     * showcode alone waits for the next load.
     */
    fun setMarketData(it: DataResultDynamic) {
        val old = this.marketData
        this.marketData = it
        listView.setTag(this.marketData)
        old.getString(null, "currency").let {
            val neo = this@UIPageStoreShowcaseDynamic2.marketData.getString(null, "currency")
            if (it != neo) {
                listView.reloadAdapter()
            }
        }
    }

    override fun handle(type: Int, data: Any?) {
        super.handle(type, data)
        // On a gift response, reloads only if gifts are visible and the cached data's hash differs
        // from the last build.
        if (hasSuccessEvent(getApi().marketGiftsApi.getMarketStoreGifts, type, data, Args(marketId))) {
            val _giftData = getApi().marketGiftsApi.getMarketStoreGifts.getCacheData(marketId)
            val hashNow = _giftData?.hashCode()
            if (canShowGifts() && lastHashGifts != hashNow) listView.reloadAdapter()
        } else if (UIRequestRecycle.EventSwipeRefresh == type && canShowGifts()) {
            getApi().marketGiftsApi.getMarketStoreGifts.Send(marketId)
        }
    }

    private fun canShowGifts() = !isEditMode && !hasInStack()

    companion object {
        // Builds the "add item" tile for the store and target folder. Its sort is list size times
        // 100, e.g. 5 rows give 500.
        private fun createAdd(
            page: UIPageStoreShowcaseDynamic2,
            toFolder: Int?,
            list: List<*>,
            hasCategory: Boolean
        ): DataResultDynamic.DataItemDynamic {
            return DataResultDynamic.DataItemDynamic().apply {
                id = 0
                subtype = "SubtypeAddItemRequestMarketShowcaseV2"
                setInteger(page.marketId, "store")
                setInteger(toFolder, "toFolder")
                setInteger(
                    list.size * 100,
                    "sort"
                )
                setBoolean(hasCategory, "hasSections")
                setItemOffset(AppConst.GridPadding1)
            }
        }

        // Keeps the part before '#', e.g. "/catalog/5#top" becomes "/catalog/5", and returns it
        // only when Urls.canRun accepts it. A blank part such as from "#top" gives null.
        internal fun innerLinkOrNull(value: String?): String? {
            value ?: return null
            val trimed = value.substringBefore("#")
            if (trimed.isNotBlank()) {
                if (Urls.canRun(trimed)) return trimed
            }
            return null
        }

        // Registers the row view for each showcase subtype once, when the companion object is
        // first initialized.
        init {
            ListVisualizer.Register(
                "SubtypeFolderRequestMarketShowcaseV2",
                ::UIItemFolderMarket
            )
            ListVisualizer.Register(
                "SubtypeGoodsRequestMarketShowcaseV2",
                ::UIItemGoodsMarket
            )
            ListVisualizer.Register(
                "SubtypeAddItemRequestMarketShowcaseV2",
                ::UIItemAddItemMarket
            )
            ListVisualizer.Register(
                "SubtypeCategoryRequestMarketShowcaseV2",
                ::UIItemCategoryMarket
            )
        }
    }
}
