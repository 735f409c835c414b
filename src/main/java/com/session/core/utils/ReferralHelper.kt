/*
 * Keeps an invite string in Core.invite until trySendScheduledReferral sends it through
 * sendReferal and clears it; with nothing stored, the send does nothing.
 */
package com.session.core.utils

import com.session.core.Core
import com.session.core.extensions.sendReferal

object ReferralHelper {

    val scheduledInvite @JvmName("scheduledInvite") get() = getScheduledInvite()

    fun getScheduledInvite(): String? {
        return Core.invite.get()
    }

    fun scheduleInviteOrReferral(invite: String) {
        Core.invite.save(invite)
    }

    fun trySendScheduledReferral() {
        val inviteData = Core.invite.get() ?: return

        inviteData.sendReferal()
        Core.invite.clear()
    }

}
