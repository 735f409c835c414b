/*
 * Shows one market goods item, loaded by its id, either as a list of detail rows (images, name,
 * price, CPA banner, description, CPA alert) or as a landing page in a WebView, with a buy button
 * below. The init block builds the spinner and button, puts any item passed in the list into the
 * memory cache, then subscribes to the goods request. Each request result replaces dataShowcase,
 * isPurchasable, titleStr, sharingLink and loadingUrl, and the button click, getIcons and getTitle
 * read those fields later. When more than one item is passed, horizontal swipes replace this
 * screen with the next or previous item in a loop.
 */
package com.session.market.ui.store.main.showcase.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.extensions.click
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.ISubscriptionHelper
import com.session.core.interfaces.ProgressType
import com.session.core.interfaces.connectCTabs
import com.session.core.interfaces.getApi
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.getUIRecycleOpt
import com.session.core.ui.shell.nav.getUIWebView
import com.session.core.ui.shell.nav.getUIWebViewOpt
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.CoreStarter
import com.session.core.utils.Tests
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.session.market.api.MarketApi
import com.session.market.isCpaStore
import com.session.market.api.RequestMarketPostNewOrder
import com.session.market.dialog.DialogBuyOk
import com.session.market.ui.store.card.DataItemStoreCardCPAAlert
import com.session.market.ui.store.card.DataItemStoreCardCPABanner
import com.session.market.ui.store.main.UIScreenStoreV3
import com.garraria.API
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import com.garraria.updater.int
import com.garraria.updater.string
import kotlinx.coroutines.launch

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class UIScreenGoodsDetail(
    context: Context,
    private val goodsId: Int,
    private val items: List<DataItemDynamic>? = null
) : BaseScreen(context) {

    /**
     * Item from the passed list whose id matches goodsId, or null when there is no list or no
     * match; the request callback overwrites it with the loaded item.
     */
    private var dataShowcase: DataItemDynamic? = items?.firstOrNull { it.id == goodsId}

    override fun getInAppUrl(): String
        = "/goods/$goodsId"

    /**
     * Shows the localized "market" text until the request callback sets the store name.
     */
    override fun getTitle(): CharSequence
        = titleStr ?: getStr("market")

    /**
     * Set to the landing link in WebView mode, or to the CPA link or store sharing link in list
     * mode; getIcons adds the share icon only when it is non-blank.
     */
    private var sharingLink: String? = null

    val progressView: View

    val button: UIButtonMigration

    /**
     * Landing link last loaded into the WebView or last used for a CPA link request; comparing
     * against it stops a repeat callback with the same link from reloading the page or resending
     * the request.
     */
    private var loadingUrl: String? = null
    /**
     * Read from "is_purchasable" on each result; it decides whether the buy button is shown and
     * whether the WebView enables it when the page finishes.
     */
    var isPurchasable = false
    private var titleStr: String? = null

    /**
     * Gets the budget through the subscription api, with a progress dialog, and compares it with
     * the basket total, the sum of count times cost over helper.itemList before createOrder resets
     * it. Example: budget 100 and one entry with count 2 and cost 60 gives 120, so the no-sessions
     * dialog opens instead of an order.
     */
    private fun checkBalance(helper: BasketHelper, storeId: Int, dynamic: DataItemDynamic, withRequestBack: Boolean = true) {
        // Null when there is no billing helper or no subscription api; in that case the request is
        // not sent and the code after this call orders at once.
        val showProgress = Helpers.get(IBillingHelper::class.java)?.subscriptionApi?.showProgress(Request.EmptyArgs) { result ->
            val budget = result.getInteger(0, "budget_amount")?.toDouble() ?: 0.0
            val current = helper.itemList.sumOf { it.count.toDouble() * it.cost }
            if (budget < current) {
                Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.dialogNoSessions(ISubscriptionHelper.EType.Recommendation)
            } else
                createOrder(helper, storeId, dynamic, withRequestBack=withRequestBack)
        }
        // without a subscription api the order is created right away
        if (showProgress == null)
            createOrder(helper, storeId, dynamic, withRequestBack)
    }

    /**
     * Leaves only this item in the basket and posts a new order for the store. On the purchased
     * status it clears the basket again, shows the success dialog and sets "is_purchasable" to
     * false on the item.
     */
    fun createOrder(helper: BasketHelper, storeId: Int, dynamic: DataItemDynamic, withRequestBack: Boolean) {
        helper.Clean()
        helper.Put(dynamic,null)
        RequestMarketPostNewOrder.showProgress(Request.Args(storeId)) { result ->
            val status = result.getInteger(0, "payment_status")
            if (status != null && status == RequestMarketPostNewOrder.statusPurchased) {
                helper.Clean()
                // The withRequestBack flag is handed to DialogBuyOk as its second argument.
                withRequestBack.also {
                    DialogBuyOk(
                        context,
                        it,
                        backTo = null,
                        result
                    )
                        .show()
                }
                dynamic.setBoolean(false, "is_purchasable")
            }
        }.setOnError{
            // Returns true only for the locked HTTP code, after showing its dialog; any other
            // error returns false.
            if (it?.data?.code_raw == RequestMarketPostNewOrder.httpCodeLocked) {
                DialogMessage.show(context, getStr("market_locked_title"), getStr("market_locked_text")).setImageResource(
                    "baba_market_locked_webp")
                true
            }
            else
                false
        }
    }

    /**
     * True only when the top of the nav stack is a store screen in edit mode; the buy button is
     * then hidden.
     */
    private fun isFromShopWithEditMode(): Boolean = (searchNavShell(this)?.stack?.lastOrNull() as? IMarketHelper.IScreenStore)?.isEditMode == true

    /**
     * When the top of the stack is a store screen, calls showBasket(false) on it and sends
     * requestBack aimed at store screens; otherwise opens the market for storeId through
     * MarketHelper.toMarket.
     */
    private fun onBuyEnd(storeId: Int) {
        if ((searchNavShell(this)?.stack?.lastOrNull() as? IMarketHelper.IScreenStore)?.also {
                it.showBasket(false)
                sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
            } == null) {
            MarketHelper.toMarket(context, storeId, 1)
        }
    }

    /**
     * An index outside the list does nothing. The IgnoreStack tag is set on this screen before the
     * new detail screen, sharing the same list, is pushed; an item with a null id throws.
     */
    private fun openItem(index: Int) {
        items?.getOrNull(index)?.let { item ->
            tag = UIBaseNavShell.IgnoreStack
            toContent(UIScreenGoodsDetail(context, item.id!!.toInt(), items = items))
        }
    }

    /**
     * Wraps from the last item to the first. With 3 items and index 2 it opens index 0; if goodsId
     * is not found, indexOfFirst gives -1 and index 0 opens.
     */
    fun toNextItem() {
        this
            .takeIf { isSwipeable }
            ?.let {
                val index = items!!.indexOfFirst { it.id == goodsId }
                openItem(if(index != items.size - 1) index + 1 else 0)
            }
    }

    /**
     * Wraps from the first item to the last: with 3 items and index 0 it opens index 2. If goodsId
     * is not found, -1 gives -2, getOrNull returns null and nothing opens.
     */
    fun toPrevItem() {
        this
            .takeIf { isSwipeable }
            ?.let {
                val index = items!!.indexOfFirst { it.id == goodsId }
                openItem(if(index != 0) index - 1 else items.size - 1)
            }
    }

    /**
     * Returns null, so no icons, while sharingLink is null or blank; otherwise a single white
     * share icon of size d24.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? =
        sharingLink
            ?.takeIf { it.isNotBlank() }
            ?.let { sharingLink ->
                ArrayList<DataShellIcon>().apply {
                    add(DataShellIcon("ic_post_share_svg") { view ->
                        CoreStarter.Share(context, null, UIScreenStoreV3.sharingText(dataShowcase?.string("store", "sharing_text"), sharingLink))
                    }.apply {
                        svgColor = Color.WHITE
                        iconSize = RealSizes.d24
                    })
                }
            }

    init {
        // The spinner view adds itself to this screen, centered at the selected progress type's
        // minimum size, and stays hidden until a landing page starts to load.
        progressView = View(context).apply {
            val progressType = ProgressType.selected
            SpinnerDrawable.SetFromProvider(this)
            LPR.create(progressType.minSize, progressType.minSize).center().get().also {
                addView(this, it)
            }
            gone()
        }
        button = getUIButton().apply {
            click {
                val dynamic = dataShowcase
                    ?: return@click
                val storeId = dynamic.int("store", "id")
                    ?: return@click
                // For CPA stores the click uses only cached CPA link data; if none is cached, the
                // click does nothing.
                if(dynamic.getDynamic(null, "store")?.isCpaStore() == true) {
                    val link = dynamic.getString(null, "landing_link")
                    val linkArgs = getApi().cpaApi.argsCpaLink(storeId, link)
                    getApi().cpaApi.cpaLink.getCacheData(*linkArgs)?.getString(null, "link")?.let { link ->
                        CoreStarter.openSome(
                            context,
                            link
                        )
                    }
                } else {
                    val helper = BasketHelper.instance(storeId)
                    // Sticker store purchases go through the balance check and a direct order;
                    // every other store only adds the item to the basket and goes back to the
                    // store.
                    if (storeId == IMarketHelper.MarketStickers)
                        checkBalance(helper, storeId, dynamic)
                    else {
                        helper.Put(dynamic, null)
                        onBuyEnd(storeId)
                    }
                }
            }
            gone()
        }

        this.connectCTabs()

        setBackgroundColor(Color.WHITE)

        // goods already known from the list go to the memory cache
        if(dataShowcase != null)
            MarketApi.tryAddGoodsToMemoryCache(null, dataShowcase!!)

        setRequest(
            this,
            getApi().marketApi.getGoods,
            Args(goodsId)
        ) { dataGoods ->
            val dataGood = dataGoods.getJSONObject(null, "items", 0)?.let(::DataItemDynamic)
                ?: dataShowcase
            dataShowcase = dataGood
            isPurchasable = dataGood?.getBoolean(null, "is_purchasable") ?: false
            titleStr = dataGood?.getString(null, "store", "name")
            val nav = searchNavShell(this)
            nav?.setupTitle()
            val landingLink = dataGood?.getString(null, "landing_link")
            val storeId = dataGood?.int("store", "id")
            val isCPA = (dataGood?.getDynamic(null, "store")?.isCpaStore()) == true
            // The list is used when the test flag is set, the landing link is missing or blank, or
            // the store is CPA; only then is the WebView hidden.
            if (Tests.MarketProductNoLanding || landingLink == null || landingLink.isBlank() || isCPA) {
                // goods are shown as a list
                getUIWebViewOpt()?.gone()
                getUIRecycle().also { recycle ->
                    recycle.setEnabled(false)
                    recycle.visible()
                    setAdapterAction(
                        dataGood,
                        this,
                        storeId,
                        isCPA,
                        landingLink,
                        recycle,
                        nav
                    )
                    // For CPA stores the list is built first without link data, so the button is
                    // disabled; after the CPA link request succeeds the list is rebuilt with the
                    // cached data, which enables the button and adds the banner and alert.
                    if (isCPA && landingLink != null && storeId != null) {
                        if (landingLink != loadingUrl) {
                            loadingUrl = landingLink
                            launch {
                                val linkArgs = getApi().cpaApi.argsCpaLink(storeId, landingLink)
                                // The spread needs an Array<Any>, so the args are cast here.
                                if (getApi().cpaApi.cpaLink.sendAsync(*(linkArgs as Array<Any>)).await().isOk) {
                                    setAdapterAction(
                                        dataGood,
                                        this@UIScreenGoodsDetail,
                                        storeId,
                                        isCPA,
                                        landingLink,
                                        recycle,
                                        nav
                                    )
                                }
                            }
                        }
                    } else {
                        // Resetting it means a later result with a landing link loads that link
                        // again.
                        loadingUrl = null
                    }
                }
            } else {
                // Disabled until the page finishes loading and the item is purchasable.
                button.isEnabled = false
                if (landingLink != loadingUrl) {
                    // goods are shown as the landing page
                    getUIRecycleOpt()?.gone()
                    loadingUrl = landingLink
                    // In WebView mode the share icon shares the landing link itself.
                    sharingLink = landingLink
                    nav?.setupIcons()
                    getUIWebView { it.run {
                        settings.apply {
                            userAgentString = API.getUserAgent()
                            javaScriptEnabled = true
                        }
                        setDownloadListener { url, _, _, type, _ ->
                            CoreStarter.Open(context, url, type)
                        }
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String) {
                                super.onPageFinished(view, url)
                                progressView.gone()
                                // isPurchasable is read when loading ends, so it holds the value
                                // from the latest result.
                                if (isPurchasable)
                                    button.isEnabled = true
                            }

                            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                // WebResourceRequest exists only from API 21, so the check hands
                                // the request URL to the string overload; returning false lets the
                                // WebView load the URL itself.
                                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    val url = request.url.toString()
                                    shouldOverrideUrlLoading(view, url)
                                } else {
                                    false
                                }
                            }

                            // Loading here and returning true keeps navigation inside this WebView.
                            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                view.loadUrl(url)
                                return true
                            }
                        }
                    }}.also { webView ->
                        webView.visible()
                        // Raised above the WebView so the spinner stays visible while the page
                        // loads.
                        progressView.bringToFront()
                        progressView.visible()
                        webView.loadUrl(landingLink)
                    }
                }
            }
            // Edit mode hides the button first; otherwise CPA stores always get the CPA label, and
            // other stores show the buy label only when purchasable.
            if (isFromShopWithEditMode()) {
                button.gone()
            } else {
                if (isCPA) {
                    button.text = getStr("button_cpa_store")
                    button.visible()
                } else {
                    if (isPurchasable) {
                        button.text = getStr("market_buy_button")
                        button.visible()
                    } else  {
                        button.gone()
                    }
                }
            }
        }.setShowCacheUntilProgress(true)

        // A horizontal swipe animates the shell content, then a positive direction opens the next
        // item and any other the previous; Gallery resolution is allowed only when swiping is
        // possible.
        setupSwipeable(
            onSwipeX = { dir -> SwipeController.animateShellContent(searchNavShell(this), dir) {
                if (dir > 0) toNextItem() else toPrevItem()
            }},
            getResolutions = {_, _ -> if (isSwipeable) DataSwipeResolutions.Gallery else DataSwipeResolutions.No}
        )
    }

    /**
     * Swiping needs at least two items in the passed list.
     */
    private val isSwipeable: Boolean = items != null && items.size > 1

    /**
     * Builds the rows for list mode and also sets sharingLink, refreshes the nav icons and sets
     * whether the button is enabled. Rows go in this order: images, name, price, CPA banner,
     * description, CPA alert, spacing.
     */
    private fun setAdapterAction(
        dataGood: DataItemDynamic?,
        detail: UIScreenGoodsDetail,
        storeId: Int?,
        isCPA: Boolean,
        landingLink: String?,
        recycle: UISessionRequestRecycle,
        nav: UINavShell?
    ) {
        val items = arrayListOf<Any>().apply {
            // A missing item gives only the "not found" row.
            if (dataGood == null)
                add(DataItemNoDataFix(getStr("market_product_not_found")))
            else {
                val name = dataGood.getString(null, "name")
                val description = dataGood.getString(null, "description")

                // images of format 2 are preferred, otherwise all images are shown
                val allItems = dataGood.getItemsArray("id", null, false, "images", "{index}")
                // Example: formats [1, 2, 2] keep the two format-2 images; formats [1, 1] keep
                // both images.
                val images = allItems.filter {
                    it.getInteger(0, "format") == 2
                }.ifEmpty { allItems }
                // With no images at all, one image row with a null URL and isFitImage false is
                // shown instead.
                add(DataItemMarketDetailImages(images.mapTo(ArrayList()) {
                    DataItemMarketDetailImage(
                        goodsId = detail.goodsId,
                        imageUrl = it.getString(null, "path"),
                        name = name,
                        isFitImage = it.getBoolean(false, "fitPreview") ?: true
                    )
                }.ifEmpty { arrayListOf(DataItemMarketDetailImage(goodsId = detail.goodsId, null, name, false)) }))

                name?.also { add(DataItemMarketDetailText(detail.goodsId,0, CharsStyler.simple(it, 20, Color.BLACK))) }

                // product type 420 is shown without a price
                if (dataGood.int("product_type", "id") != 420) {
                    add(
                        DataItemMarketDetailText(
                            detail.goodsId,
                            2,
                            MarketHelper.getShowcasePriceText(
                                dataGood.getDouble(null, "cost"),
                                dataGood.getDouble(null, "price"),
                                dataGood.getDouble(null, "retail_price"),
                                dataGood.getDouble(null, "price_cv"),
                                dataGood.getString(null, "store", "currency") ?: dataGood.getString(null, "currency"),
                                dataGood.getString(null, "store", "cv_showcode"),
                                26,
                                20,
                                20
                            ),
                            textRight = dataGood.getDouble(null, "kicks_price")?.let {
                                // The kicks price, when present, is shown on the right side of the
                                // price row.
                                createPriceText(it, "KICKS", 26, -0x9ec402)
                            }
                        )
                    )
                }

                // cached CPA link data of the store, if any
                val landingCPAOrNull = if (storeId != null && isCPA && landingLink != null) {
                    val linkArgs = getApi().cpaApi.argsCpaLink(storeId, landingLink)
                    getApi().cpaApi.cpaLink.getCacheData(*linkArgs)
                } else null

                // A CPA link from the cache takes priority over the store's "sharing_link".
                detail.sharingLink = if (landingCPAOrNull != null) landingCPAOrNull.string("link") else dataGood.string("store", "sharing_link")
                nav?.setupIcons()

                // Disabled only for a CPA store whose link data is not yet cached.
                detail.button.isEnabled = !(isCPA && landingCPAOrNull == null)

                // The banner depends on canShowBanner, while the alert is added whenever CPA link
                // data is cached.
                landingCPAOrNull?.takeIf { DataItemStoreCardCPABanner.canShowBanner(it) }?.also {
                    add(DataItemStoreCardCPABanner(it, false))
                }

                description?.let {
                    add(DataItemMarketDetailText(detail.goodsId, 3, CharsStyler.simple(it, 16, Color.BLACK)))
                }

                landingCPAOrNull?.also {
                    add(DataItemStoreCardCPAAlert(it))
                }

                add(DataItemSpace(RealSizes.d10))
            }
        }
        // Each call replaces the adapter content, so the second call for CPA stores fully replaces
        // the first list.
        recycle.setAdapter(items)
    }
}
