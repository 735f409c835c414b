/*
 * Shows a list of marketplace stores, optionally limited to one category and sorted by distance,
 * cashback or kickback around the user's position. Three paths reach onSetSource: a launched
 * device-location lookup, the floating SortSelectorView's onItemSelected, and a direct call at the
 * end of init. onSetSource hashes the sort type with the rounded coordinates and calls setNewArgs
 * only when that hash changes. Without a location it disables the floating selector, removes the
 * top offset and requests the unsorted category list. lastLocation is delegated to storageNull,
 * and each call to onSetSource overwrites it.
 */
package com.session.market.ui.stores

import android.content.Context
import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.extensions.storageNull
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.addFloating
import com.session.core.interfaces.api
import com.session.core.interfaces.mapsOpt
import com.session.core.runUrl
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.EnumSwipeResolution
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupSwipeable
import com.session.market.MarketHelper
import com.session.market.data.DataItemMarketPlaceSort
import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.double_
import kotlinx.coroutines.launch

@Keep
internal class UIScreenMarketPlace(
    context: Context,
    private val categoryId: Int?,
    private val customTitle: String? = null
) : BaseUIScreenMarkets(context, api.marketplaceApi.marketPlace) {

    /**
     * The first entry is preselected, and init loads it first; swipe limits are checked against
     * the ends of this order.
     */
    private val listOfTabs = arrayListOf(
        DataItemMarketPlaceSort(
            title = getStr("by_distance"),
            iconRes = "ic_sort_dist_svg",
            apiSortBy = "dist",
            selected = true
        ),
        DataItemMarketPlaceSort(
            title = getStr("by_cashbacks_next_to_me"),
            iconRes = "ic_sort_cashback_svg",
            apiSortBy = "cashback"
        ),
        DataItemMarketPlaceSort(
            title = getStr("by_kickbacks_next_to_me"),
            iconRes = "ic_sort_kickback_svg",
            apiSortBy = "kickback"
        ),
    )

    /**
     * A null value means nothing has loaded yet, so the first onSetSource call always reaches
     * setNewArgs.
     */
    private var lastHash: Int? = null
    private var lastLocation: DataResultDynamic? by storageNull()

    val sortTypeFloating = SortSelectorView(context, listOfTabs).apply {
        // A new sort choice reuses the last known location rather than asking for the position
        // again.
        onItemSelected = {
            onSetSource(it, lastLocation)
        }
    }
    /**
     * Its isEnabled flag, set in onSetSource, shows whether a location is known, and swipe
     * resolutions read it.
     */
    private val floatingManager = addFloating(this, sortTypeFloating, LPR.createMW())

    init {
        launch {
            val my = mapsOpt?.getMyLocationAsync(context)?.await()
            // The toast only appears when a maps module exists but gave no fix; if mapsOpt is
            // null, the list quietly falls back to the no-location request.
            if (mapsOpt != null && my == null)
                ShortcutBaseT.show(getStr("location_is_undefined"))
            onSetSource(
                obj = sortTypeFloating.selectedData,
                location = if (my != null) DataResultDynamic().also {
                    it.setDouble(my.latitude, "latitude")
                    it.setDouble(my.longitude, "longitude")
                } else null
            )
        }

        setupSwipeable(
            onSwipeX = {
                SwipeController.animateOneView(listView, it) {
                    // A positive swipe distance moves to the next sort tab and a negative one to
                    // the previous tab, run through animateOneView.
                    if (it > 0)
                        sortTypeFloating.toNextItem()
                    else
                        sortTypeFloating.toPrevItem()
                }
                true
            },
            getResolutions = { _, _->
                if (floatingManager.isEnabled) {
                    // With the three tabs here, index 0 blocks swiping right and index 2 blocks
                    // swiping left; all swipes are blocked while the selector is disabled.
                    val selected = sortTypeFloating.selectedIndex
                    DataSwipeResolutions(
                        toRight = if (selected == 0) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
                        toLeft = if (selected == sortTypeFloating.length - 1) EnumSwipeResolution.No else EnumSwipeResolution.Yes
                    )
                } else
                    DataSwipeResolutions.No
            }
        )

        // Runs inside init without waiting for the launched location lookup, using the stored
        // location from an earlier visit if there is one.
        onSetSource(listOfTabs.first(), lastLocation)
    }

    fun onSetSource(obj: DataItemMarketPlaceSort, location: DataResultDynamic?) {
        // Reload only when the sort type or the location actually changed
        val hash = if (location != null)
            // Coordinates are cut to seven decimals before hashing, so 55.12345671 and 55.12345674
            // both become "55.1234567" and do not trigger a reload.
            ArgumentHasher.Get(
                obj.apiDistanceKm, obj.apiSortBy,
                "%.7f".format(location.double_("longitude")),
                "%.7f".format(location.double_("latitude"))
            ) else 0

        // This is stored before the early return, so a later sort change still uses the newest
        // location even when this call skips reloading.
        lastLocation = location

        // A null location always hashes to 0, so repeated calls without a location after the first
        // one are ignored.
        if (lastHash != null && hash == lastHash) return

        lastHash = hash

        if (location != null) {
            floatingManager.isEnabled = true
            // Moves the list items and the refresh spinner down by one sort-item height so the
            // floating selector does not cover them.
            topItemsOffset = UIItemMarketPlaceSort.itemHeight
            listView.progressViewOffset = UIItemMarketPlaceSort.itemHeight
            setNewArgs(api.marketplaceApi.argsMarketPlace(
                categoryId,
                location.double_("latitude"),
                location.double_("longitude"),
                obj.apiDistanceKm,
                obj.apiSortBy
            ))
        } else {
            floatingManager.isEnabled = false
            topItemsOffset = 0
            listView.progressViewOffset = 0
            setNewArgs(api.marketplaceApi.argsMarketPlace(categoryId))
        }
    }

    override fun getNoDataItem(emptyMessage: String?): Any {
        // Falls back to the base empty item if no ICoreUiHelper is registered or it returns null;
        // its action opens the nearby-markets map.
        return Helpers.get(ICoreUiHelper::class.java)?.createDataItemNoDataTextBadge(
            emptyMessage,
            getStr("try_to_use_our_map"),
            RealSizes.d72
        ) {
            runUrl("/maps/markets/near")
        } ?: super.getNoDataItem(emptyMessage)
    }


    /**
     * A category screen and the all-stores screen each get their own in-app route.
     */
    override fun getInAppUrl(): String = if (categoryId == null) "/marketplace" else "/marketplace/$categoryId"

    override fun getTitle(): CharSequence = customTitle ?: getStr("market")
    override fun onSelect(id: Int, data: DataResultDynamic.DataItemDynamic) {
        MarketHelper.toMarket(context, id, 0, data)
    }

}
