/*
 * Shows a user's ratings per store. When no userId is given, it is read from the user_id parameter
 * of the URL currently being run. Every loaded store item is stamped with that user id. If a
 * finished request returns no items, a placeholder holding the last error or "no_data" is shown in
 * their place.
 */
package com.session.rating_sessia.ui

import android.content.Context

import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.getLastErrorStringForDomain

class UIScreenRatingSessiaStores(context: Context, private var userId: Int?) : BaseScreen(context) {
	private val listView: UISessionRequestRecycle = getUIRecycle()
	private val request: SimpleRequestDynamic = getApi().ratingSessiaApi.storesList

	companion object {
		init {
			// Registers the store item view under the subtype reported by the storesList request
			// when the class is loaded.
			ListVisualizer.Register(getApi().ratingSessiaApi.storesList.subtype) {
				UIItemRatingTypeStore(it)
			}
		}
	}
	init {
		if(userId == null)
			// A missing or non-numeric user_id leaves userId null.
			userId = Urls.getRunnedMap()?.get("user_id")?.toIntOrNull()
		listView.setCustomGetListFunction { _, args ->
			ArrayList<Any>().apply {
				addAll(request.getList(*args))
				filterIsInstance<DataResultDynamic.DataItemDynamic>().forEach {
					// The id is written even when it is null.
					it.setInteger(userId, "user_id")
				}
				// The placeholder needs cached data, so a request that has not yet returned shows
				// an empty list without one.
				if(isEmpty() && request.hasCache(*args)) {
					add(DataItemNoDataFix(request.getLastErrorStringForDomain(*args) ?: getStr("no_data")))
				}
			}
		}
		// The args are built after the URL fallback, so they use the resolved userId.
		listView.setData(request, *getApi().ratingSessiaApi.argsStoresList(userId, null, null))
	}

    override fun getTitle(): CharSequence? =  getStr("rating_in_store")
	/**
	 * For example, userId 7 gives "/rating/sessia/stores?user_id=7".
	 */
	override fun getInAppUrl(): String = userId?.let{"/rating/sessia/stores?user_id=$it"} ?: "/rating/sessia/stores"

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }
}
