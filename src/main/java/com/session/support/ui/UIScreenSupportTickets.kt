/*
 * Shows the user's support tickets in a list loaded through RequestSupportTickets, opens a ticket
 * on tap and offers a button to create a new one. The list load starts in init, and handle reacts
 * to later events. A successful load can open the create screen when the list is empty and
 * hasCreateFirstTicketValidator is set. A successful ticket creation reloads the list and scrolls
 * it to the top, and a pushed URL under /support reloads it.
 */
package com.session.support.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.Events
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHasSupportButton
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.support.api.RequestSupportTickets
import com.session.support.api.SupportApi
import com.session.support.tickets.TicketNavigator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIScreenSupportTickets(context: Context) : BaseScreen(context), IScreenHasSupportButton {
    override fun getIcons(): ArrayList<DataShellIcon>? = null

    private val listView: UISessionRequestRecycle
    /**
     * When true, the first successful load that finds zero cached tickets opens the create screen
     * once and then clears this flag.
     */
    var hasCreateFirstTicketValidator = false
    @SuppressLint("ResourceType")
    val btCreateTicket: UIButtonMigration

    init {
        this.listView = getUIRecycle().apply {
            associatedWithCounter = "support_count"
            // Builds ticket params from the row's dynamic data; missing fields fall back to an
            // empty user id, id -1 and a false flag. That flag is true only when status_id equals
            // 4.
            setOnItemClick { _, _, data ->
                if (data is DataResultDynamic) {
                    startMessenger(SupportApi.TicketParams(
                        data.getString("", "generated_user_id"),
                        data.getInteger(-1, "id"),
                        data.getString(null, "category", "name"),
                        data.getInteger(null, "status_id")?.let { it == 4 } ?: false,
                        data.getInteger(null, "category", "id")
                    ))
                }
            }
        }
        this.btCreateTicket = getUIButton().apply {
            setText(getStr("ui_support_create_new_ticket"))
            click {
                createTicket()
            }
        }
        setBackgroundColor(Color.WHITE)
        listView.setDataAsync(RequestSupportTickets, *RequestSupportTickets.Args(null))
    }

    private fun createTicket() {
        TicketNavigator.showCreateTicketScreen(context)
    }

    private fun startMessenger(params: SupportApi.TicketParams) {
        TicketNavigator.showTicketScreen(context, params)
    }

    override fun getTitle(): CharSequence? {
        return getStr("ui_support_create_ticket_title")
    }

    override fun getInAppUrl(): String {
        return "/support"
    }

    public override fun handle(event: Int, value: Any?) {
        if (RequestSupportTickets.hasOKEvent(event)) {
            if (hasCreateFirstTicketValidator) {
                RequestSupportTickets.getCacheData(
                    *RequestSupportTickets.Args(null)
                )?.let { data ->
                    if (data.getLength(null, "items") == 0) {
                        // Clearing the flag before navigating keeps later loads from opening the
                        // create screen again.
                        hasCreateFirstTicketValidator = false
                        createTicket()
                    }
                }
            }
        } else if (SupportApi.createTicket.hasOKEvent(event)) {
            listView.requestUpdate()
            // Scroll to top is deferred to the adapter callback rather than run right after
            // requestUpdate.
            listView.setOnAdapterSet {
                listView.scrollTo(0, 0)
            }
        } else if (Events.eventPushUrl == event) {
            // Any non-String value or a path outside /support is ignored.
            if ((value as? String)?.startsWith("/support") == true) {
                listView.requestUpdate()
            }
        }
    }

    override fun hasSupportButton(): Boolean {
        return false
    }

    companion object {
        init {
            // Item view used to render the support tickets list
            ListVisualizer.Register(RequestSupportTickets.name) { UIItemTicket(it) }
        }
    }
}
