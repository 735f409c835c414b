/*
 * Runs company creation as a tunnel with no data request. onEnter builds a
 * CreateCompanyTunnelStepCallback and invokes it with STEP_PAYMENT, and the screens that callback
 * adds call startDialog to open the sign-up input dialog.
 */
package com.session.registration.activity.tunnels

import android.content.Context
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.IUserDataTunnel
import com.session.registration.ui.UIScreenCreateCompany
import com.garraria.updater.DataResultDynamic

class CreateCompanyTunnel protected constructor() : IUserDataTunnel<DataResultDynamic>(null, null, false) {
    internal fun startDialog(owner: Context, completion: () -> Unit, phoneNumber: String?, resume: () -> Unit, step: Int) {
        // The phone number reaches the dialog only if validatePhone accepts it, otherwise null is
        // passed; completion is wrapped so sign-up is logged before it runs.
        DialogSignUpInput(owner, if(validatePhone(phoneNumber)) phoneNumber else null, CreateCompanyTunnelStartDialogCallback(completion), resume, step)
    }

    override fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) {
        CreateCompanyTunnelStepCallback(this, shell, context, completion)(UIScreenCreateCompany.STEP_PAYMENT)
    }
}
