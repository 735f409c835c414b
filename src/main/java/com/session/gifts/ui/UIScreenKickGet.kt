/*
 * Shows one gift as a list of typed rows, all built from a single cached gift response. The
 * recycle list loads the gifts request with (giftId, deliveryCostId). Each time the list rebuilds,
 * the custom function reads the cache and emits rows: photo, name, then an availability row or a
 * QR row, an optional available-date row, description, store, a friends item fetched once per
 * screen, an optional map description, and spacers. Each rebuild also refreshes the title from the
 * gift name, and the nav shell updates only when the name actually changes.
 */
package com.session.gifts.ui

import android.content.Context
import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.getApi
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.gifts.GiftSubtypes
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.nowLong
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.int_
import com.garraria.updater.string

class UIScreenKickGet(context: Context, private val giftId: Int) : BaseScreen(context) {

    /**
     * Typed Any because it is added to the list as is. It first takes whatever
     * findFriendsItemByStore returns, and the callback later replaces it.
     */
    private var dataFriends: Any? = null

    /**
     * Read once at construction; null when the map or the key is missing.
     */
    private val deliveryCostId =
        Urls.runnedMap?.get("delivery_cost_id")?.toInt()

    private val request: SimpleRequestDynamic = getApi().marketGiftsApi.getGifts
    /**
     * The same args serve cache reads and setData, so the rows always describe the request the
     * list loads.
     */
    private val args = Args(giftId, deliveryCostId)

    private var needRequestFriends = true

    private val listView: UISessionRequestRecycle =
        getUIRecycle().apply { autoRefreshInterval = 10000 }

    /**
     * Seeded from the cache so a title exists before the first rebuild. The setter calls
     * setupTitle only when the text differs.
     */
    private var titleStr = request.getCacheData(*args)?.string("gift", "name") ?: ""
        set(value) {
            if (field != value) {
                field = value
                searchNavShell()?.setupTitle()
            }
        }

    init {
        // Both lambda parameters are ignored. When nothing is cached, the function returns an
        // empty list.
        listView.setCustomGetListFunction { _, _ ->

                ArrayList<Any>().apply {

                    request.getCacheData(*args)?.let {

                        // Each row's id is its subtype's hashCode, so the same row keeps its id
                        // across rebuilds.
                        add(it.copyItem(GiftSubtypes.subtypeGiftPhoto.hashCode(), GiftSubtypes.subtypeGiftPhoto))
                        add(it.copyItem(GiftSubtypes.subtypeGiftName.hashCode(), GiftSubtypes.subtypeGiftName))

                        run {

                            val date = it.getDate("yyyy-MM-dd'T'HH:mm:ssZ","gift", "available_date")
                            val availableId = it.int_("gift", "available", "id")

                            // True only when the date parsed and lies strictly after the current
                            // time.
                            val hasAvailableDate = date != null && date.time > nowLong

                            // With an available id the availability row is shown, carrying the
                            // future-date flag; without one the QR row is shown instead.
                            if(availableId != null) {
                                add(it.copyItem(GiftSubtypes.subtypeGiftAvailable.hashCode(), GiftSubtypes.subtypeGiftAvailable).apply { setBoolean(hasAvailableDate, "has_available_date") })
                            } else
                                add(it.copyItem(GiftSubtypes.subtypeGiftQR.hashCode(), GiftSubtypes.subtypeGiftQR))

                            // Added independently of the branch above, whenever the date is still
                            // ahead.
                            if(hasAvailableDate)
                                add(it.copyItem(GiftSubtypes.subtypeGiftAvailableDate.hashCode(), GiftSubtypes.subtypeGiftAvailableDate))

                        }

                        add(it.copyItem(GiftSubtypes.subtypeGiftDescription.hashCode(), GiftSubtypes.subtypeGiftDescription))
                        add(DataItemSpace(RealSizes.d5))

                        add(it.copyItem(GiftSubtypes.subtypeGiftStore.hashCode(), GiftSubtypes.subtypeGiftStore))

                        // The flag is cleared before the lookup, so later rebuilds never request
                        // again, including the reload from the callback and auto-refresh. If the
                        // store id is missing, no lookup is made and none is retried.
                        if (needRequestFriends) {
                            needRequestFriends = false
                            it.int_("gift", "store", "id")?.let { id ->
                                dataFriends = Helpers.get(IMarketHelper::class.java)?.findFriendsItemByStore(id) { data ->
                                    dataFriends = data
                                    listView.reloadAdapter()
                                }
                            }
                        }

                        dataFriends?.let { add(it) }

                        // The map row is added only when UIItemGiftMapDescription accepts this
                        // data.
                        if(UIItemGiftMapDescription.isValid(it))
                            add(it.copyItem(GiftSubtypes.subtypeGiftMapDescription.hashCode(), GiftSubtypes.subtypeGiftMapDescription))

                        add(DataItemSpace(RealSizes.d60))

                        // Runs on every rebuild; the setter stops repeat setupTitle calls when the
                        // name is unchanged.
                        titleStr = it.string("gift", "name") ?: ""
                    }

                }

            }
        // The custom list function is registered just above, before loading starts.
        listView.setData(request, *args)
    }

    override fun getInAppUrl(): String {
        // In-app path for this screen, keyed by the gift id passed to the constructor.
        return "/kick/$giftId/get"
    }

    override fun getTitle(): CharSequence {
        return titleStr
    }
}
