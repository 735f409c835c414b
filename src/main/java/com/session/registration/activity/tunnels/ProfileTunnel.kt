/*
 * Treats profile completion as a tunnel step over requestProfile. The data counts as valid only
 * when surname, name and guarantor_code are all present and Tests.ViewProfileEdit is off. onEnter
 * replaces the shell content with UIScreenProfile, which receives the completion.
 */
package com.session.registration.activity.tunnels

import android.content.Context
import com.session.core.api.requestProfile
import com.session.core.data.DataResultProfile
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.Tests
import com.session.registration.ui.UIScreenProfile

class ProfileTunnel : IUserDataTunnel<DataResultProfile>(
        requestProfile,
        requiredApi = false
) {
    override fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) {
        shell.resetContent(UIScreenProfile(context, null, completion))
    }

    /**
     * For example, a profile with name and surname but a null guarantor_code fails here.
     */
    override fun validateData(data: DataResultProfile): Boolean {
        return Tests.ViewProfileEdit == false
                && data.surname != null
                && data.name != null
                && data.guarantor_code != null
    }
}
