/*
 * Registers this loader as the invite helper and maps two invite URL patterns to screen classes on
 * load. The helper methods then open those screens through toContent: one for a contact id with
 * optional contact data, and one for a user id.
 */
package com.session.invite

import android.content.Context

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.data.DataResultContacts
import com.session.core.interfaces.IInviteHelper
import com.session.core.toContent
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader: IModuleLoader(), IInviteHelper {
    override fun onLoad() {
        super.onLoad()
        // Registered under the interface's full name as a string, so lookups must use exactly this
        // text.
        Helpers.register("com.session.core.interfaces.IInviteHelper", this)
        Urls.registerUrl("/invite/user/%d", "com.session.invite.UIScreenInvitationUser")
        Urls.registerUrl("/invite/contact/%d", "com.session.invite.UIScreenInvitationContact")
    }

    override fun getName(): String = "Invite"

    override fun perform(context: Context, id_contact: Int, dataContact: DataResultContacts.DataContact?) {
        toContent(UIScreenInvitationContact(context, id_contact, dataContact))
    }

    override fun performUser(context: Context, user: Int) {
        toContent(UIScreenInvitationUser(context, user))
    }

}
