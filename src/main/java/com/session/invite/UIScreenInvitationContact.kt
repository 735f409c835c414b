/*
 * Contact invitation screen that passes the contact id and optional data to the base screen, with
 * a null user.
 */
package com.session.invite

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.Keep

import com.session.core.data.DataResultContacts

@Keep
@SuppressLint("ViewConstructor")
class UIScreenInvitationContact(context: Context, id_contact: Int, dataContact: DataResultContacts.DataContact? = null): BaseUIScreenInvitation(context, id_contact, null, dataContact) {
}
