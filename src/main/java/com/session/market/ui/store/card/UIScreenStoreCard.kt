/*
 * Android screen that shows one store's card: a two-column list of logo, optional banner, title,
 * friends, description, map, integration alert, chat button and popular goods. The constructor
 * loads the store profile through setRequest, and each result goes to setupData. The first result
 * sets up the bottom button and starts a combined request for friends, popular goods and, for CPA
 * stores, the CPA link. Later results only rebuild the list. The list builder reads dataStore and
 * cached API data on every rebuild and also updates the button. Click actions and toolbar icons
 * reuse the parent store screen when it sits on top of the navigation stack.
 */
package com.session.market.ui.store.card

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppType
import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.components.setRequest
import com.session.core.data.DataItemTitleCenter
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.postMainThread
import com.session.core.extensions.visible
import com.session.core.interfaces.connectCTabs
import com.session.core.interfaces.getApi
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIButtonOpt
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.session.market.api.MarketApi
import com.session.market.neitherCpaNorGoods
import com.session.market.isCpaStore
import com.session.market.ui.store.main.UIScreenStoreV3
import com.session.market.ui.store.main.showcase.UIItemGoodsMarket
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail
import com.garraria.RealSizes
import com.garraria.updater.ArrayRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.int
import com.garraria.updater.string

/**
 * Screen bound to a single storeId; every request, cache lookup and basket operation here is keyed
 * by it.
 */
@SuppressLint("ViewConstructor")
class UIScreenStoreCard(context: Context, val storeId: Int) : BaseScreen(context) {

    companion object {
        init {
            // Registers the item type name with UIItemGoodsMarket so popular goods rows can be
            // built; the companion initializer runs before the first instance is created.
            ListVisualizer.Register("SubtypeGoodsRequestMarketShowcaseV2", ::UIItemGoodsMarket)
        }
    }

    private val listView: UISessionRequestRecycle
    private val basketHelper = BasketHelper.instance(storeId)
    /**
     * Null until setupData gets its first result; while null the list builder returns an empty
     * list and the toolbar gets no icons.
     */
    private var dataStore: DataResultDynamic? = null

    /**
     * Set once, on the first setupData call: true when the store is neither CPA nor goods and the
     * app is not the business type.
     */
    internal var neitherCpaNorGoodsAndIsClient = false
    /**
     * Created on first access and shared by the list builder and setupData.
     */
    internal val button by lazy { getUIButton() }

    init {
        listView = getUIRecycle().apply {
            setGrid(2)
            // Runs on every list rebuild and only reads cached data, so it shows whatever the
            // combined request has stored so far.
            setCustomGetListFunction { _, _ ->
                val list = ArrayList<Any>()
                dataStore?.let { dataStore ->
                    list.add(DataItemStoreCardLogo(dataStore))

                    // cpa магазин,  показываем интеграцию с сайтом
                    val cpaObject: DataResultDynamic? = if (dataStore.isCpaStore())
                        // Cached CPA link result for this store, or null for non-CPA stores or
                        // before the link is cached.
                        getApi().cpaApi.cpaLink.getCacheData(*getApi().cpaApi.argsCpaLink(storeId, null))
                    else
                        null

                    // Button changes go through postMainThread, so they run on the main thread
                    // whichever thread builds the list.
                    postMainThread {
                        if (dataStore.isCpaStore()) {
                            // Есть ли у СпА магазина  куда переходить
                            button.visible()
                            // The CPA button is always visible but enabled only when the cached
                            // result has a non-null link; until the link is cached it stays
                            // disabled.
                            button.isEnabled = cpaObject?.getString(null, "link") != null
                        } else if (neitherCpaNorGoodsAndIsClient) {
                            button.visible()
                            button.isEnabled = true
                        } else {
                            // Uses the nullable getUIButtonOpt, so nothing happens when the screen
                            // has no button.
                            this@UIScreenStoreCard.getUIButtonOpt()?.gone()
                        }
                    }

                    if (DataItemStoreCardCPABanner.canShowBanner(dataStore))
                        list.add(DataItemStoreCardCPABanner(dataStore, true))

                    list.add(DataItemStoreCardTitle(dataStore))

                    // если клиент показываем количество знакомых
                    if (AppType.current.isClient) {
                        // The count may be null; the friends row still appears as long as the
                        // cached avatar list is not empty.
                        val counter = getApi().userApi.searchByStoreCounter.getCacheData(storeId)?.int("count")
                        val avatars = getApi().userApi.searchByStoreCounter.createList("id", storeId)
                        if (avatars.isNotEmpty())
                            list.add(DataItemStoreCardFriends(storeId, avatars, counter))
                    }

                    list.add(DataItemStoreCardDescription(dataStore))
                    // The map row is added only when it reports itself valid.
                    DataItemStoreCardMapDescription(dataStore).apply {
                        if (isValid())
                            list.add(this)
                    }
                    // если данные о интеграции есть добавляем их
                    cpaObject?.let { list.add(DataItemStoreCardCPAAlert(it)) }

                    // кнопка чата с магазином
                    if (AppType.current.isClient && dataStore.string("chat_with_store_button", "name") != null)
                        list.add(DataItemStoreCardGoToStoreSimChannel(dataStore))

                    // добавляем популярные товары
                    MarketApi.createPopularGoodsList(getApi().marketApi.popularGoods, Args(storeId)).apply {
                        if (isNotEmpty()) {
                            // обновляем полученную инфу
                            forEach {
                                (it as? DataResultDynamic)?.apply {
                                    setString(dataStore.getString(null, "cv_showcode"), "cv_showcode")
                                    setString(dataStore.getString(null, "currency"), "currency")
                                }
                            }
                            list.add(DataItemTitleCenter(getStr("search_popular"), -1, RealSizes.d50, true, 16))
                            list.addAll(this)
                        }
                    }
                }
                return@setCustomGetListFunction list
            }
            // открываем папку
            setActionListener(MarketHelper.actionOpenItemFolder) { _, _, data ->
                (data as? DataResultDynamic.DataItemDynamic)?.let { folder ->
                    folder.getInteger(null, "id")?.let { folderId ->
                        this@UIScreenStoreCard.getStoreScreen()?.let { store ->
                            sendEvent(Events.requestBack)
                            // Acts only when the store screen for the same storeId is on top: it
                            // goes back, switches that screen to page 0 and opens the folder
                            // there; otherwise the click does nothing.
                            store.manager.setPage(0, false)
                            store.showcaseScreen?.openFolder(folderId, 0, folder)
                        }
                    }
                }
            }
            // товар
            setActionListener(MarketHelper.actionOpenItemGoods) { _, _, data ->
                (data as? DataResultDynamic.DataItemDynamic)?.let { goods ->
                    MarketApi.tryAddGoodsToMemoryCache(dataStore!!, goods)
                    toContent(UIScreenGoodsDetail(context, goods.id.toInt()))
                }
            }
            // добавить в корзину
            setActionListener(MarketHelper.actionAddToBasketGoods) { _, _, data ->
                (data as? DataResultDynamic.DataItemDynamic)?.let { goods ->
                    basketHelper.Put(goods, null)
                    // Opens the basket right after adding, either through the parent store screen
                    // or a new market screen.
                    openBasket()
                }
            }
            // добавить в корзину
            setActionListener(MarketHelper.actionAddToPresent) { _, _, data ->
                (data as? DataResultDynamic.DataItemDynamic)?.let { goods ->
                    goods
                        .takeIf { basketHelper.CanPutCustomCurrency(it) }
                        ?.run { basketHelper.walletCV?.apply { basketHelper.Put(goods, getString("", "code")); openBasket() } }
                }
            }
            // шарить
            setActionListener(MarketHelper.actionShareGoods) { _, _, data ->
                (data as? DataResultDynamic.DataItemDynamic)?.getString(null, "landing_link")?.takeIf { it.isNotEmpty() }?.let {
                    // Shares only a non-empty landing link; items without one do nothing.
                    CoreStarter.Share(context, "", it)
                }
            }

        }
        connectCTabs()

        // If the store is cached but its profile is not, the store data is saved as the profile.
        // Together with setShowCacheUntilProgress this lets cached content show while the profile
        // loads.
        val dataFromCache = getApi().marketApi.getStore.getCacheData(storeId)
        val profileFromCache = getApi().marketApi.getStoreProfile.getCacheData(storeId)
        if (dataFromCache != null && profileFromCache == null)
            getApi().marketApi.getStoreProfile.getCacheStorage(storeId).save(dataFromCache, true)
        // Every profile result, whether cached or fresh, is passed to setupData.
        this.setRequest(getApi().marketApi.getStoreProfile, Args(storeId), ::setupData).setShowCacheUntilProgress(true)
    }

    private fun getStoreScreen(): UIScreenStoreV3? {
        // Returns the top screen of the stack only if it is a UIScreenStoreV3 for the same
        // storeId; any other case gives null.
        return this.searchNavShell()?.stack?.lastOrNull().takeIf { it is UIScreenStoreV3 }?.let { it as UIScreenStoreV3 }?.takeIf { it.storeId == storeId }
    }

    private var isFirstSetupData = true
    /**
     * With a matching store screen it goes back and shows its basket. Otherwise it opens the
     * market for this store, passing 1 and the current data.
     */
    private fun openBasket() {
        val store = getStoreScreen()
        if (store == null)
            MarketHelper.toMarket(context, storeId, 1, dataStore)
        else {
            sendEvent(Events.requestBack)
            store.showBasket(false)
        }
    }

    private fun setupData(dataStore: DataResultDynamic) {
        // Gets the previous dataStore, which is null on the first call, together with the new one
        // before the field is replaced.
        MarketHelper.fixStoreByIdData(this.dataStore, dataStore)

        listView.tag = dataStore
        this@UIScreenStoreCard.dataStore = dataStore

        // The first call sets up the button and the data requests; later calls just rebuild the
        // list from the new dataStore.
        if (isFirstSetupData) {
            neitherCpaNorGoodsAndIsClient = dataStore.neitherCpaNorGoods && !AppType.BUSINESS.isCurrent()

            if (neitherCpaNorGoodsAndIsClient) {
                button.apply {
                    text = getStr("button_store_catalogue")
                    // The catalogue button passes the dataStore from the first result, not later
                    // updates.
                    click { MarketHelper.toMarket(context, storeId, dynamic = dataStore) }
                }
            } else if (dataStore.isCpaStore()) {
                button.apply {
                    text = getStr("button_cpa_store")
                    click {
                        // Reads the CPA link from cache when clicked; if it is not cached yet, the
                        // click does nothing.
                        getApi().cpaApi.cpaLink.getCacheData(*getApi().cpaApi.argsCpaLink(storeId, null))?.getString(null, "link")?.let { CoreStarter.openSome(context, it) }
                    }
                }
            }
            isFirstSetupData = false

            if (dataStore.isCpaStore()) {
                // The argument groups match the request order: counter, popular goods, then the
                // CPA link arguments.
                listView.setData(
                    ArrayRequest("Request_UIScreenStoreCard_Cpa",
                        getApi().userApi.searchByStoreCounter,
                        getApi().marketApi.popularGoods,
                        getApi().cpaApi.cpaLink),
                    *Args(
                        Args(storeId),
                        Args(storeId),
                        getApi().cpaApi.argsCpaLink(storeId, null)))
            } else {
                // обновляем данные
                listView.setData(
                    ArrayRequest("Request_UIScreenStoreCard",
                        getApi().userApi.searchByStoreCounter,
                        getApi().marketApi.popularGoods),
                    *Args(
                        Args(storeId),
                        Args(storeId)))
            }
            // начали обновлять данные
            listView.requestUpdate()
        } else {
            // Reruns the custom list function, so the rows use the updated dataStore.
            listView.reloadAdapter()
        }
        // Icons and title depend on dataStore and the profile cache, so they are refreshed after
        // each update.
        this.searchNavShell()?.setupIconsAndTitle()
    }

    /**
     * Client apps get a favorite toggle; any app gets a share icon when the sharing link is not
     * blank. With no dataStore the list is empty.
     */
    override fun getIcons(): ArrayList<DataShellIcon> {
        val list = ArrayList<DataShellIcon>()
        if (AppType.current.isClient) {
            dataStore?.let { data ->
                val isSubscribe = data.getBoolean(false, "is_subscribe")

                list.add(
                    DataShellIcon(
                        if (isSubscribe) "ic_favorite_on_svg" else "ic_favorite_off_svg",
                        {
                            // Sends the opposite subscription state. For example, if isSubscribe
                            // is false it posts true, then on success stores true and rebuilds the
                            // icons, so ic_favorite_on_svg appears.
                            showProgress(
                                getApi().marketApi.postMarketStoreSettings,
                                getApi().marketApi.getArgsForMarketStoreSettingsV2(storeId, !isSubscribe),
                                {
                                    data.setBoolean(!isSubscribe, "is_subscribe")
                                    this.searchNavShell()?.setupIcons()
                                })
                        }).apply {
                    svgColor = -1
                    iconSize = RealSizes.d26
                })
            }
        }
        dataStore?.string("sharing_link")?.let { sharing_link ->
            if (sharing_link.isNotBlank()) {
                list.add(
                    DataShellIcon("ic_post_share_svg",
                        {
                            CoreStarter.Share(context, null, UIScreenStoreV3.sharingText(dataStore?.string("sharing_text"), sharing_link))
                        }).apply {
                    svgColor = -1
                    iconSize = RealSizes.d24
                })
            }
        }

        return list
    }

    override fun getInAppUrl(): String = "/shop/card/$storeId"
    /**
     * The title is the cached profile's category name, null until the profile is cached.
     */
    override fun getTitle(): CharSequence? = getApi().marketApi.getStoreProfile.getCacheData(storeId)?.string("category", "name")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Refreshes the list requests each time the screen is attached again.
        listView.requestUpdate()
    }

}
