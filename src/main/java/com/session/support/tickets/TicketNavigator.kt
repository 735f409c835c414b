/*
 * Routes the support flow to its screens: it turns a ticket record into ticket parameters and
 * opens either the ticket-creation screen or the ticket messenger through toContent.
 */
package com.session.support.tickets

import android.content.Context
import com.session.core.toContent
import com.session.support.api.SupportApi
import com.session.support.ui.UIScreenSupportCreateTicket
import com.session.support.ui.UIScreenSupportMessenger
import com.garraria.updater.DataResultDynamic

object TicketNavigator {
    private var globalCategoryID: Int? = null
    private var globalMessagePrefix: String? = null

    fun getTicketParams(ticketData: DataResultDynamic.DataItemDynamic): SupportApi.TicketParams {
        return SupportApi.TicketParams(
            ticketData.getString("","generated_user_id"),
            ticketData.getInteger(0,"id"))
    }

    /**
     * The shared category id, when set, takes precedence over fallbackCategoryId, while an
     * explicit messagePrefix takes precedence over the shared prefix; the last constructor
     * argument is always null.
     */
    fun showCreateTicketScreen(context: Context,
        messagePrefix: String? = null, fallbackCategoryId:Int = -1) {
        toContent(UIScreenSupportCreateTicket(context,
            globalCategoryID ?: fallbackCategoryId,
            messagePrefix ?: globalMessagePrefix, null))
    }
    fun showTicketScreen(context: Context, ticketParams: SupportApi.TicketParams) {
        toContent(UIScreenSupportMessenger(context,ticketParams.ticketId, ticketParams))
    }
}
