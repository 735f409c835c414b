/*
 * Picks the screen for a creation step: step 1 adds UIScreenCreateCompany, and any other step adds
 * a QR registration screen whose result and extra button both open the sign-up dialog through the
 * owning tunnel.
 */
package com.session.registration.activity.tunnels

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.UINavShell
import com.session.registration.ui.UIScreenCreateCompany
import com.session.registration.ui.UIScreenRegQR

internal class CreateCompanyTunnelStepCallback(private val owner: CreateCompanyTunnel, private val shell: UINavShell, private val context: Context, private val completion: () -> Unit) : (Int) -> Unit {
    override fun invoke(int: Int) {
        if(int == 1) shell.addContent(UIScreenCreateCompany(context, completion))
        else {
            // Forwards the scanned phone number, the resume action and the screen's own context,
            // and returns true.
            shell.addContent(UIScreenRegQR(context, "screen_submit_application_title".getStr()) { phoneNumber, resume, screenContext ->
                owner.startDialog(screenContext, completion, phoneNumber, resume, int)
                true
            }.also { screen ->
                screen.addButton("reg_business_search_user".getStr()) { resume, _ ->
                    owner.startDialog(context, completion, null, resume, int)
                }
            })
        }
    }
}
