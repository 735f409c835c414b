/*
 * Shows the store settings as a two-column list loaded from RequestMarketStoreSettings, where an
 * item action flips that item's is_subscribe flag. Each flip is recorded by id in stateArray and
 * sets blockBack. While blockBack is set, a back press posts all recorded changes in one request
 * instead of leaving. On success, or when the progress dialog closes while back is still blocked,
 * the flag is cleared and a back request is fired. The list starts disabled and requests its data
 * only on the first attach.
 */
package com.session.market.ui.stores

import android.content.Context
import android.util.SparseBooleanArray
import com.session.core.Events
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.market.MarketHelper
import com.session.market.api.RequestMarketStoreSettings
import com.garraria.EventsUtils
import com.garraria.Strings
import com.garraria.jsonobj.JSONObject
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIScreenStoreSettingsDynamic(context: Context): BaseScreen(context), IScreen, IScreenGetUrl, IScreenOnKeyBack, IScreenFilter {
    private val listView = UISessionRequestRecycle(context)
    /**
     * Maps a store id to its latest is_subscribe value; recording the same id again replaces the
     * earlier value.
     */
    private val stateArray = SparseBooleanArray()
    private var blockBack = false

    companion object {
        init {
            // Ties the settings subtype to UIItemMarketSelector, so the shared list builds those
            // rows with it.
            ListVisualizer.Register(RequestMarketStoreSettings.subtypeMarketSettings, ::UIItemMarketSelector)
        }
    }

    init{
        listView.setGrid(2)
        listView.setData(RequestMarketStoreSettings)
        listView.isEnabled = false
        addView(listView, LPR.create().get())

        listView.setActionListener(MarketHelper.actionOpenItemStoreSettings) {_, _, item ->
            val data = item as? DataResultDynamic.DataItemDynamic
            // A missing flag reads as false; a missing id gives null and the action is ignored.
            val value = data?.getBoolean(false, "is_subscribe")
            val id = data?.getInteger(null, "id")

            if(id != null && value != null) {
                val idPrimitive = id.toInt()
                data.setBoolean(!value, "is_subscribe")
                // For example, toggling id 7 from false to true and back leaves entry 7 = false,
                // which is still sent.
                stateArray.append(idPrimitive, !value)
                blockBack = true
                listView.update(item)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Data is requested only on the first attach, not on later re-attaches.
        if(isFirstAttached) {
            listView.requestUpdate()
        }
    }

    // Pending subscription changes are sent before the screen may be left
    override fun isBlockBack(): Boolean {
            // Returns true while changes are pending, so the screen stays open until the request
            // path fires requestBack.
            if(blockBack) {
                sendSelectedIds()
            }

            return blockBack
        }

    override fun setFilter(filter: String?) = setDefaultFilter(listView, filter)
    override fun getPlaceholder(): CharSequence? { return null }
    override fun canNavigateToInAppUrl(): Boolean { return true }
    override fun getInAppName(): String? { return null }
    override fun getInAppContent(): String? { return null }
    override fun getTitle(): CharSequence { return Strings.getStr("market_settings") }
    override fun getInAppUrl(): String { return "/shop/settings" }
    override fun handle(code: Int, o: Any?) {}
    override fun getIcons(): ArrayList<DataShellIcon>? = null

    private fun sendSelectedIds() {
        // Nothing is sent when no item was toggled.
        if(stateArray.size() > 0) {
            val array = arrayListOf<JSONObject>()

            for (index in 0 until stateArray.size()) {
                val id = stateArray.keyAt(index)
                val isSubscribed = stateArray.get(id)
                val dynamicData = DataResultDynamic()
                dynamicData.setInteger(id, "id")
                dynamicData.setBoolean(isSubscribed, "is_subscribe")
                // Each entry becomes one JSON object that holds id and is_subscribe.
                array.add(dynamicData.bodyJson)
            }

            val params = api.marketApi.getArgsForMarketStoreSettingsV2(array)

            showProgress(api.marketApi.postMarketStoreSettings, Args(params)) {
                // blockBack is cleared before requestBack, so the next isBlockBack returns false
                // and the back goes through.
                blockBack = false
                stateArray.clear()
                EventsUtils.Event(Events.requestBack)
            }.setCloseCallback {
                // Closing the dialog while the flag is still set also releases back, but
                // stateArray is not cleared on this path.
                if(blockBack) {
                    blockBack = false
                    EventsUtils.Event(Events.requestBack)
                }
            }
        }
    }
}
