/*
 * Opens a profile screen by numeric user id: it hands the user profile request and args to the
 * base screen and exposes a user in-app path.
 */
package com.session.profile.v2

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.extensions.Args
import com.session.core.interfaces.api

@SuppressLint("ViewConstructor")
class UIScreenProfileByUser(context: Context, userId: Int): BaseUIScreenProfile(
    context,
    api.userApi.profile,
    Args(userId)
) {
    init {
        // getInAppUrl builds its path from this stored id.
        this.userId = userId
    }

    override fun getInAppUrl() = "/user/${userId}"
}
