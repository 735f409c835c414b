/*
 * Declares task actions: a limit-offset request for events by contact, a check on event type and
 * status, and screens for calls and a profile's task history.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.api.BaseRequestLimitOffsetDynamic

interface ITasksHelper {
    val requestEventsByContact: BaseRequestLimitOffsetDynamic

    fun isCloseOrRejectEvent(type: Int, status: Any?): Boolean
    fun openCallToContact(context: Context, callId: Int)

    fun openCallToAccount(context: Context, callId: Int)
    fun openProfileTasksHistory(context: Context, profileId: Int)
}
