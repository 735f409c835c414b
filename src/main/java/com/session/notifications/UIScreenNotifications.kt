package com.session.notifications

import android.content.Context
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.interfaces.counters
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.UIRecycle
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.notifications.ui.UIItemMarkAllRead
import com.garraria.RealSizes
import com.garraria.StringsHelper.getStr
import com.garraria.recycle.DataItemSpace
import com.garraria.setting.SettingHelper

/**
 * Screen for the notifications list; a mark-all-read row is put above the results while the shared
 * counter is above 10.
 */
class UIScreenNotifications(context: Context) : BaseScreen(context),
    IScreenDynamicHeader {
    companion object {
        const val ActionMarkAllNotificationsRead = "ActionMarkAllNotificationsRead"
        const val COUNTER_KEY = "all_count"
    }

    /**
     * Storage id of the shared counter; handle() matches incoming events against it.
     */
    private val counterStorageId = counters.getCounterStorageId(COUNTER_KEY)

    private val storageCounter =
        SettingHelper.Storage.Create<Int>(counterStorageId)

    override fun getInAppUrl(): String = "/notifications"

    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage) {
        // Runs on every list build, so the counter is read anew each time; the header row is not
        // stored in the request data.
        listView.customGetListFunction = { request, args ->
            val items = ArrayList<Any>()
            val list = request.getList(*args)
            // the "mark all as read" item is shown only for more than 10 unread notifications
            if (storageCounter.get() > 10) {
                items.add(UIItemMarkAllRead(context))
                items.add(DataItemSpace(RealSizes.d10, -1))
            } else {
                items.add(DataItemSpace(RealSizes.d2))
            }
            items.addAll(list)
            items
        }
    }

    override fun onHeaderScroll(offset: Int) {
    }

    override fun handle(id: Int, e: Any?) {
        // Reloads only when the counter reaches 0, so the mark-all row goes away; other counter
        // changes leave the list as it is.
        if (id == counterStorageId) {
            val value = storageCounter.get()
            if (value == 0) {
                listView.reloadAdapter()
            }
        }
    }

    /**
     * Assigned in the init block below; onInitHeader and handle use it later.
     */
    private var listView: UISessionRequestRecycle

    override fun getTitle(): CharSequence = getStr("icon_menu_notifications")

    override fun getIcons(): java.util.ArrayList<DataShellIcon> = arrayListOf(DataShellIcon("ic_settings_v2_svg") {
            "/notifications/settings".runUrl()
        })

    init {
        listView = UIRecycle.apply {
            onlyChangeAll = true
            associatedWithCounter = COUNTER_KEY
            // Raised by the button in UIItemMarkAllRead; the list reloads only after readAll
            // reports back.
            setActionListener(ActionMarkAllNotificationsRead) { _, _, _ ->
                counters.readAll {
                    reloadAdapter()
                }
            }

            setData(RequestNotifications)
        }
    }

    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = "notifications".overlayByAppData()

}
