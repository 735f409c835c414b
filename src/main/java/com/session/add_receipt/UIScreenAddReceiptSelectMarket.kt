/*
 * Shows a searchable list of stores to pick one for a new receipt. With no query it loads the full
 * store list from the market API; with a query it loads suggestions from the marketplace API.
 * Typing goes through setQueryData with a 500 ms delay, while the keyboard action applies the
 * query at once. Both paths share lastHash and the runnable field, so a repeated query is skipped
 * and a pending load is cancelled before a new one is set up. Tapping a store opens either the QR
 * scan screen or the image selection step.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.interfaces.addReceipt
import com.session.core.interfaces.api
import com.session.core.toContent
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIEditor
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIRecycle
import com.session.core.ui.shell.nav.UITopFrame
import com.session.core.utils.PaintsSessia
import com.garraria.ArgumentHasher
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.bool

@SuppressLint("ResourceType", "ViewConstructor")
class UIScreenAddReceiptSelectMarket(context: Context, private val canNavigateToQrRoute: Boolean) : BaseScreen(context) {
    @SuppressLint("SetTextI18n")
    private val topBar: RelativeLayout
    private val searchFieldView: UIEditor
    private val listView: UISessionRequestRecycle
    /**
     * Hash of the last query that scheduled a load; comparing against it makes identical repeated
     * input a no-op.
     */
    private var lastHash: Int? = null
    /**
     * The most recently built load action, kept so a still-pending delayed run can be removed
     * before a newer query replaces it.
     */
    private var runnable: Runnable? = null

    init {
        searchFieldView = UIEditor(context).apply {
            id = 603
            hintText = getStr("search")
            setPadding(
                paddingLeft,
                paddingTop,
                RealSizes.d20,
                paddingBottom
            )
            setupTheme(UIEditor.Theme.BLACK)
            // Every text change is delayed, so fast typing triggers one request per pause rather
            // than per keystroke; a null from notEmpty switches to the full store list.
            addTextWatcher { setQueryData(it.toString().trim().notEmpty(), true) }
            // Runs without delay, but only for a query whose hash differs from lastHash. If the
            // same text is still waiting from the watcher, nothing happens here and the delayed
            // run still fires after its 500 ms.
            setNextAction { setQueryData(text.toString().trim().notEmpty(), false) }
            post { KeyboardHelper.Open(this) }

        }
        topBar = UITopFrame.apply {
            addView(
                searchFieldView,
                LPR.createMW().margins(RealSizes.d20, RealSizes.d20, RealSizes.d20).get()
            )
            addView(
                ResourceImageLayout(context).apply {
                    setResource("ic_search_white_svg", false)
                    svgColor = -6710887
                }, LPR.create(RealSizes.d21, RealSizes.d21).apply {
                    right()
                    margins(0, RealSizes.d20 + RealSizes.d14, RealSizes.d24)
                }.get()
            )
            val infoView = TextView(context).apply {
                PaintsSessia.SetBlack(this, 13)
                setText(getStr("add_receipt_store_search_info"))
            }
            addView(
                infoView,
                LPR.createMW()
                    .below(searchFieldView)
                    .margins(RealSizes.d16, RealSizes.d10, RealSizes.d10)
                    .get()
            )
            addView(
                View(context).apply {
                    setBackgroundColor(-656641)
                },
                LPR
                    .create(RealSizes.d2)
                    .below(infoView)
                    .marginTop(RealSizes.d8)
                    .get()
            )
        }
        listView = UIRecycle.apply {
            setHasFirstUpdate(true)
            setOnlyChangeAll(true)
        }
        setBackgroundColor(-1)
        // Only dynamic data items react. Other rows, such as the no-data placeholder, are ignored.
        listView.setOnItemClick { _, _, data ->
            if (data is DataResultDynamic.DataItemDynamic) {
                // The bool flags are nullable, so a missing support_check_in or support_qr counts
                // as false and sends the user to image selection instead.
                if (canNavigateToQrRoute && data.bool("support_check_in") == true && data.bool("support_qr") == true)
                    toContent(UIScreenAddReceiptScanQR(context, data))
                else
                    addReceipt.selectImage(this, data)
            }
        }
        // lastHash is still null here, so this always loads the full store list immediately when
        // the screen is built.
        setQueryData(null, false)
    }

    private fun setQueryData(data: String?, hasDelay: Boolean) {
        val hash = ArgumentHasher.Get(data)
        if (data != null) {
            if (lastHash == null || lastHash != hash) {
                lastHash = hash
                // Cancels the previous query's delayed load so a stale search cannot overwrite
                // results for the newer text.
                this.runnable?.let { removeCallbacks(it) }
                this.runnable = Runnable {
                    this.listView.setCustomGetListFunction { request, args ->
                        val list = arrayListOf<Any>()
                        request as SimpleRequestDynamic
                        // Without cached data for these args the list stays empty, and no
                        // placeholder is added; the placeholder appears only when a cached
                        // response has no usable rows.
                        if (request.hasCache(*args)) {
                            val mainData =
                                request.getCacheData(*args)
                            // Reads items from the facet_fields name entries of the response,
                            // keyed to the suggested-store visualizer, and keeps only entries that
                            // carry an integer id.
                            mainData?.getItemsArray(
                                "value",
                                subtypeStorageSuggested,
                                false,
                                "facet_fields",
                                "name",
                                "{index}"
                            )?.filterTo(list) { it.getInteger(null, "id") != null }
                            if (list.isEmpty())
                                list.add(DataItemNoDataFix())
                        }
                        list
                    }
                    val request = api.marketplaceApi.suggestMarkets
                    val args =
                        api.marketplaceApi.ArgsSuggestMarkets(
                            data,
                            true
                        )
                    this.listView.setData(request, *args)
                }
                // The delayed path posts the same runnable object kept in the field, so the next
                // query can remove it.
                if (hasDelay)
                    postDelayed(runnable, 500)
                else
                    this.runnable?.run()
            }
        } else {
            // A null query goes through the same hash check, so clearing the field twice in a row
            // reloads only once.
            if (lastHash == null || lastHash != hash) {
                lastHash = hash
                this.runnable?.let { removeCallbacks(it) }
                this.runnable = Runnable {
                    this.listView.setCustomGetListFunction { request, args ->
                        val list = arrayListOf<Any>()
                        request as SimpleRequestDynamic
                        if (request.hasCache(*args)) {
                            // Builds rows by the id path using the full-store visualizer key
                            // registered in the companion object.
                            list.addAll(
                                request.createListByIdPath(
                                    arrayOf("id"),
                                    subtypeStorageFull,
                                    *args
                                )
                            )
                            if (list.isEmpty())
                                list.add(DataItemNoDataFix())
                        }
                        list
                    }
                    val request = api.marketApi.getStoreList
                    val args =
                        api.marketApi.ArgsGetStoreList(true)
                    this.listView.setData(request, *args)
                }
                // The full list has no delay, so it appears as soon as the query becomes null.
                this.runnable?.run()
            }
        }
    }

    override fun getTitle(): CharSequence = getStr("market_select_store")

    companion object {
        private const val subtypeStorageFull: String =
            "UIScreenAddReceiptChooseCompany_Full"
        private const val subtypeStorageSuggested: String =
            "UIScreenAddReceiptChooseCompany_Suggested"

        // Registers the two item views before any list renders, so the subtype keys used when
        // building rows resolve to UIItemStoreSelectorFull and UIItemStoreSelectorSuggested.
        init {
            ListVisualizer.Register(
                subtypeStorageFull
            ) { UIItemStoreSelectorFull(it) }
            ListVisualizer.Register(
                subtypeStorageSuggested
            ) { UIItemStoreSelectorSuggested(it) }
        }
    }

    /**
     * In-app route that identifies this screen.
     */
    override fun getInAppUrl(): String {
        return "/receipt/select_market"
    }
}
