/*
 * Contract for opening account and contact screens by numeric id. The contact edit variant also
 * takes an optional onSaved callback.
 */
package com.session.core.interfaces

import android.content.Context

interface IAccountHelper {
    fun openAccount(context: Context, accountId: Int)
    fun openContact(context: Context, contactId: Int)
    fun openEditContact(context: Context, contactId: Int, onSaved: (()->Unit)?)
}
