/*
 * Hosts a store screen whose collapsible dynamic header carries tabs for catalog, optional gifts,
 * basket, moderation and orders. The store request feeds the header drawer, the title and the
 * shell icons, and rebuilds the tab list through resetPages, which also runs on attach and on
 * every edit-mode change. currentPage is updated by the header manager and read by back handling.
 * While attached, a repeating task keeps the basket synced unless edit mode is on.
 */
package com.session.market.ui.store.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.TextPaint
import com.session.core.AppType
import com.session.core.components.BaseRequestComponentScreen
import com.session.core.components.setRequest
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.displayWidth
import com.session.core.extensions.storage
import com.session.core.extensions.toast
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.HeaderManagerTitle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.addGradientBackgroundDrawer
import com.session.core.interfaces.addScreenRoundDrawer
import com.session.core.interfaces.addTitleDrawer
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.interfaces.api
import com.session.core.interfaces.counters
import com.session.core.interfaces.postsOpt
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.RoleHelper
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketBasketSync
import com.session.market.isCpaStore
import com.session.market.ui.store.main.basket.UIPageStoreBasket2
import com.session.market.ui.store.main.showcase.UIPageStoreShowcaseDynamic2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.string
import java.util.ArrayList

/**
 * Header geometry is shared through the companion, and the tab pages are built lazily and reused
 * across data refreshes.
 */
@SuppressLint("ViewConstructor")
class UIScreenStoreV3(
    context: Context,
    val storeId: Int,
    private var currentPage: Int
) : BaseScreen(context), StoreMainController, IScreenOnKeyBack, IMarketHelper.IScreenStore {

    /**
     * Header heights include the top panel offset: collapsed height is tab strip plus offset,
     * expanded height is d140 plus offset.
     */
    companion object {
        @JvmField
        val heightTop = TopLayout.Panel.getOffset()
        @JvmField
        val heightHeaderMinPlus = DynamicHeaderManagerTabsStyle.defaultTabsHeight
        @JvmField
        val heightHeaderMaxPlus = RealSizes.d140
        @JvmField
        val heightHeaderMin = heightHeaderMinPlus + heightTop
        @JvmField
        val heightHeaderMax = heightHeaderMaxPlus + heightTop
        @JvmField
        var widthReal = displayWidth
        @JvmField
        var widthUsed = minOf(RealSizes.d400, displayWidth - RealSizes.d20)

        /**
         * Computed once from the values above, so content is centred. For example, with a 1080 px
         * display, d400 = 1000 and d20 = 50, widthUsed = min(1000, 1030) = 1000 and padSide = 40.
         */
        @JvmField
        val padSide = (widthReal - widthUsed) / 2

        /**
         * A null or blank text yields the URL alone; text "Sale" with URL u yields "Sale u".
         */
        internal fun sharingText(text: String?, url: String): String {
            return when {
                text.isNullOrBlank() -> url
                else -> "$text $url"
            }
        }
    }

    private var basketHelper = BasketHelper.instance(storeId)
    private val marketPersonalHelper: IMarketPersonalHelper? by lazy { Helpers.get(IMarketPersonalHelper::class.java) }
    /**
     * Persisted per store, so the edit-mode choice survives recreating the screen.
     */
    private var cachedIsEditMode by storage(isEditable, "UIPageStoreShowcaseDynamicEditMode_$storeId")
    /**
     * At construction data is still null, so isEditable is false here and editMode starts from the
     * cached value.
     */
    private var editMode = if (isEditable) false else cachedIsEditMode

    private val helperModerate = Helpers.get(IModerateReceiptHelper::class.java)

    internal var data: DataResultDynamic? = null
    internal var showcaseScreen: UIPageStoreShowcaseDynamic2? = null
    private var basketScreen: UIPageStoreBasket2? = null

    private val tabsPaint: TextPaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.WHITE)

    internal val manager: IDynamicHeaderManager = setupDynamicHeader(
        this,
        heightHeaderMin,
        heightHeaderMax,
        DynamicHeaderManagerSettings(
            titleStyle = HeaderManagerTitle.Empty,
            tabsStyle = DynamicHeaderManagerTabsStyle(namePaint = tabsPaint)
        )
    )

    private val drawer = StoreHeaderManager(this, manager)

    init {
        // The page index passed in the constructor picks the tab shown first.
        manager.defaultPage = currentPage

        manager.addGradientBackgroundDrawer()
        manager.addDrawer(drawer)

        // The lambda hides the title while edit mode is on.
        val titleDrawer = manager.addTitleDrawer(getStr("business_menu_shop_icon_title")) { !isEditMode }
        manager.addDrawer(titleDrawer)

        manager.addScreenRoundDrawer()

        // Keeps currentPage in step with swipes and taps so isBlockBack knows which tab is
        // showing.
        manager.onPageChanged = { currentPage = it }

        // Tapping the header area opens the store card while the showcase is at its root
        manager.addClickOnFullListener(Rect(0, heightTop + RealSizes.d10, displayWidth, heightHeaderMax - heightHeaderMinPlus - RealSizes.d10), { !isEditMode }) {
            // A null showcase gives null rather than false, so nothing opens before the catalog
            // page exists or while it shows a nested level.
            if (showcaseScreen?.hasInStack() == false) "/shop/card/$storeId".runUrl()
        }

        // Each response is merged with the previous data first, then stored and pushed to the
        // drawer, tabs, title and shell icons in that order; resetPages needs the new data already
        // assigned.
        val screen: BaseRequestComponentScreen<*> = setRequest(this, api.marketApi.getStore, Args(storeId)) { data ->
            MarketHelper.fixStoreByIdData(this.data, data)

            this.data = data
            drawer.setStoreData(data)
            resetPages()
            titleDrawer.setTitle(data.string("category", "name") ?: getStr("business_menu_shop_icon_title"))
            searchNavShell(this)?.setupIcons()
        }
        screen.setTransparentProgress()
        screen.setEveryAttachFirst(true)
        screen.setShowCacheUntilProgress(true)

        RequestMarketAddress.Send()
    }

    /**
     * Does nothing until store data has arrived; page views are created once and later only
     * receive the new data.
     */
    private fun resetPages() {
        val req = data ?: return

        showcaseScreen?.setMarketData(req)
        if (showcaseScreen == null) showcaseScreen = UIPageStoreShowcaseDynamic2(context, this, req)
        basketScreen?.setMarketData(req)
        if (basketScreen == null) basketScreen = UIPageStoreBasket2(context, this, req)

        val list = arrayListOf<DataDynamicHeaderPage>()
        val isCpaStore = req.isCpaStore()

        list.add(DataDynamicHeaderPage("/showcase/$storeId", getStr("catalog").uppercase()).also { it.view = showcaseScreen })

        // The gifts tab exists only in the business app type.
        if (AppType.BUSINESS.isCurrent()) list.add(DataDynamicHeaderPage("/market/$storeId/gifts", getStr("kiki").uppercase()))

        // The same pageBasket instance is reused so showBasket can find it by indexOf.
        if (!isEditMode && !isCpaStore) list.add(pageBasket.also { it.view = basketScreen })

        // bool may return null, so only an explicit true enables moderation.
        val isCanModerate = if (req.bool("can_moderate") == true) true else false
        if (isEditable && helperModerate != null && postsOpt != null && isCanModerate) list.add(
            DataDynamicHeaderPage("/posts/moderate/$storeId", getStr("moderate_receipt_title").uppercase(), newCounterStorageId = counters.getCounterStorageId(ICountersHelper.getModerateCount(storeId)))
        )

        if (!isEditMode) {
            list.add(DataDynamicHeaderPage("/orders/$storeId", getStr("orders").uppercase()))
        }

        // In edit mode the header never expands; with the catalog as the only tab the height drops
        // to heightTop, hiding the tab strip.
        if (isEditMode) {
            val height = if (list.size > 1) heightHeaderMin else heightTop
            manager.setPages(height, height, list)
        } else {
            manager.setPages(heightHeaderMin, heightHeaderMax, list)
        }
    }

    override fun getTitle(): CharSequence = ""

    override fun getIcons(): ArrayList<DataShellIcon> {
        val icons = ArrayList<DataShellIcon>()

        // The subscribe toggle is shown only to viewers who cannot edit the store.
        if (data != null && !isEditable) {
            val isSubscribed = data?.getBoolean(false, "is_subscribe") ?: false

            icons.add(
                DataShellIcon(if (isSubscribed) "ic_favorite_on_svg" else "ic_favorite_off_svg") {
                    // On success the local flag is flipped and the icons rebuilt, so the heart
                    // switches without reloading the store.
                    showProgress(api.marketApi.postMarketStoreSettings, api.marketApi.getArgsForMarketStoreSettingsV2(storeId, !isSubscribed)) {
                        data?.setBoolean(!isSubscribed, "is_subscribe")
                        searchNavShell(this)?.setupIcons()
                    }
                }.apply {
                    // -1 is the int value of Color.WHITE.
                    svgColor = -1
                    iconSize = RealSizes.d26
                }
            )
        }

        // The share icon appears only when the store data carries a non-blank sharing link.
        val sharingUrl = data?.string("sharing_link")
        if (!sharingUrl.isNullOrBlank()) {
            icons.add(
                DataShellIcon("ic_post_share_svg") {
                    CoreStarter.Share(
                        context,
                        null,
                        sharingText(data?.string("sharing_text"), sharingUrl)
                    )
                }.apply {
                    svgColor = -1
                    iconSize = RealSizes.d24
                }
            )
        }

        return icons
    }

    override fun getScreenTopLayout(): TopLayout = TopLayout.Top
    override fun getInAppUrl() = "/shop/$storeId"

    /**
     * Returns true when back was consumed: a non-first tab jumps to tab 0 with animation; on tab 0
     * the showcase pops its nested level; otherwise false lets the shell handle back.
     */
    override fun isBlockBack(): Boolean {
        if (currentPage != 0) {
            manager.setPage(0, true)
        } else {
            if (showcaseScreen?.hasInStack() == true) showcaseScreen?.handleBack()
            else return false
        }

        return true
    }

    override var isEditMode: Boolean
        get() = editMode
        set(value) = changeEditMode(value)
    /**
     * All three must hold: the store data marks it editable, the personal helper is registered and
     * the user has the cashier role.
     */
    override val isEditable get() = (data?.bool("editable") ?: false) && marketPersonalHelper != null && RoleHelper.isCashierRole()
    override fun isMinState() = manager.isMinState

    /**
     * Syncs the basket at once, starts the periodic sync and rebuilds tabs from the current data.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RequestMarketBasketSync.Send(*RequestMarketBasketSync.ArgsSync(storeId))
        service.startDelayed()
        resetPages()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the periodic basket sync while the screen is off the window.
        service.stop()
    }

    /**
     * editMode is set before resetPages because resetPages reads it to decide which tabs exist;
     * the value is then persisted and the icons refreshed. The toast appears only when leaving
     * edit mode.
     */
    private fun changeEditMode(isEditMode: Boolean) {
        if (editMode != isEditMode) {
            editMode = isEditMode
            resetPages()
            cachedIsEditMode = isEditMode
            searchNavShell(this)?.setupIcons()
            if (!editMode) toast(getStr("market_business_toast_client_mode"))
        }
    }

    /**
     * The index is -1 when the basket tab is absent (edit mode or a CPA store) or pages are not
     * set, and then nothing happens.
     */
    override fun showBasket(animate: Boolean) {
        val index = manager.pages?.indexOf(pageBasket) ?: -1
        if (index >= 0) manager.setPage(index, animate)
    }

    /**
     * Declared after init, so it is initialized only after the init block has run.
     */
    private val pageBasket = DataDynamicHeaderPage("/basket/$storeId", getStr("basket").uppercase())

    fun invalidateHeader() {
        manager.header.invalidate()
    }

    /**
     * Sets the drawer's cache flag before forcing the header to redraw.
     */
    override fun invalidateHeader(withCache: Boolean) {
        drawer.hasCache = withCache
        manager.header.invalidate()
    }

    /**
     * Runs on a timeout of 2000 between checks.
     */
    private val service = object : RepeatingTask() {
        override fun process() {
            // Resyncs only outside edit mode, when the basket helper asks for it or has no sum
            // yet, and skips sending while a sync request is already pending so requests do not
            // pile up.
            if (!isEditMode && (basketHelper.isNeedResync || basketHelper.sum == null)) {
                if (!RequestMarketBasketSync.hasRequest()) RequestMarketBasketSync.Send(*RequestMarketBasketSync.ArgsSync(storeId))
            }
        }
        override fun getTimeout() = 2000
    }
}
