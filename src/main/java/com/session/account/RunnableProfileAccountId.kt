/*
 * Adds an account profile screen for id to the shell that Urls reports as running, passing null as
 * the contact id.
 */
package com.session.account

import androidx.annotation.Keep
import com.session.account.ui.UIScreenContactProfile
import com.session.core.Urls
import com.session.core.ui.shell.nav.INavShell

@Keep
class RunnableProfileAccountId(val id: Int): Runnable {

	override fun run() {
		val shell: INavShell = Urls.getRunnedShell()!!
		shell.addContent(
			UIScreenContactProfile(
				shell.context, null, id
			)
		)
	}
}
