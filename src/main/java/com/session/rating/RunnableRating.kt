/*
 * Opens the rating screen with topId and firstP in the currently running shell. It is the target
 * registered for the /rating URLs, and it requires a running shell to exist.
 */
package com.session.rating

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.rating.ui.UIScreenRating

@Keep
class RunnableRating(val topId: Int?, val firstP: Int?) : Runnable {

	override fun run() {

		val runnedShell = Urls.getRunnedShell()!!

		runnedShell.addContent(UIScreenRating(
			runnedShell.context,
			topId,
			firstP
		))
	}
}
