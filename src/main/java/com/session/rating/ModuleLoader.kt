/*
 * Plugs the rating module into the app. It registers itself as IRatingHelper, maps three /rating
 * URL patterns to RunnableRating and attaches the rating-history component to every activity. It
 * also opens UIScreenRating when a URL matches. searchUrlOpen tries the patterns from fewest to
 * most arguments and returns false when none matches, so other loaders can handle the URL.
 */
package com.session.rating

import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IRatingHelper
import com.session.core.ui.shell.nav.INavShell
import com.session.rating.ui.UIScreenRating
import com.garraria.modules.Helpers

class ModuleLoader : ICoreModuleLoader(), IRatingHelper {

	override fun getName() : String = "Rating"

	override fun onLoad() {
		super.onLoad()

		Helpers.register("com.session.core.interfaces.IRatingHelper", this)

		Urls.registerUrl("/rating",    "com.session.rating.RunnableRating")
		Urls.registerUrl("/rating/%d",  "com.session.rating.RunnableRating")
		Urls.registerUrl("/rating/%d/%d", "com.session.rating.RunnableRating")
	}

	override fun searchComponentActivity(context: BaseActivity) : List<IComponentActivity>? {
		return listOf(
			ComponentActivityRatingHistory(context)
		)
	}

	override fun searchUrlOpen(url: String, shell: INavShell) : Boolean {

		if (url == "/rating") {
			shell.addContent(
				UIScreenRating(shell.context) )
			return true
		}

		// For example, "/rating/5" yields args [5] and opens the screen with one argument. The
		// casts expect each %d argument to come back as an Int.
		Urls.getArgsByUrlAndPattern(url, "/rating/%d")?.let {
			shell.addContent(
				UIScreenRating(
					shell.context,
					it[0] as Int ) )
			return true
		}

		Urls.getArgsByUrlAndPattern(url, "/rating/%d/%d")?.let {
			shell.addContent(
				UIScreenRating(
					shell.context,
					it[0] as Int,
					it[1] as Int ) )
			return true
		}

		return false
	}

}
