/*
 * User invitation screen that passes only the user id to the base screen.
 */
package com.session.invite

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.Keep

@SuppressLint("ViewConstructor")
@Keep
class UIScreenInvitationUser(context: Context, user: Int): BaseUIScreenInvitation(context, null, user, null) {
}
