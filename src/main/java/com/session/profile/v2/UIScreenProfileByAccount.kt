/*
 * Opens a profile screen by member id: it passes the member-id profile request and its args to the
 * base screen and builds an account in-app path.
 */
package com.session.profile.v2

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.extensions.Args
import com.session.core.interfaces.api

@SuppressLint("ViewConstructor")
class UIScreenProfileByAccount(context: Context, memberId: String): BaseUIScreenProfile(
    context,
    api.userApi.profileByMemberId,
    Args(memberId)
) {
    init {
        // Stores the id on the base screen, where getInAppUrl reads it.
        this.memberId = memberId
    }

    override fun getInAppUrl() = "/account/${memberId}"
}
