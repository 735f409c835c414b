/*
 * Starts invites from a context, either by type with an optional contact or by user code.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.data.DataResultContacts

interface IInviteHelper {
    fun perform(context: Context, type: Int, contact: DataResultContacts.DataContact? = null)
    fun performUser(context: Context, code: Int)
}
