/*
 * Shows the rating history for one type-sum id. Each dynamic history item gets a large-item
 * subtype, whose view is registered once in the companion. When the type-sum list holds an entry
 * with a matching id, a title with that entry's name is put first in the list.
 */
package com.session.rating_sessia.ui

import android.content.Context

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

class UIScreenRatingSessiaHistory(context: Context, private var typeSumId: Int) : BaseScreen(context) {

	private val listView: UISessionRequestRecycle = getUIRecycle()
	private val request: SimpleRequestDynamic = getApi().ratingSessiaApi.ratingHistory

    init {
	    // args are the values given to setData below, here only typeSumId.
	    listView.setCustomGetListFunction { _, args ->
			ArrayList<Any>().apply {
				addAll(request.getList(*args))
				// Retags the items just added, so the view registered for
				// SubtypeItemRatingHistoryBig renders them.
				filterIsInstance<DataResultDynamic.DataItemDynamic>().forEach {
					it.subtype = SubtypeItemRatingHistoryBig
				}
				// The title goes in at index 0 only if an entry has an id equal to typeSumId and a
				// non-null name; otherwise the list has no title.
				getApi().ratingSessiaApi.ratingTypeSum.getList(*Request.EmptyArgs)
					.firstOrNull { it is DataResultDynamic.DataItemDynamic && it.getInteger(null, "id") == typeSumId }
					?.let { it as DataResultDynamic.DataItemDynamic }
					?.getString(null, "name")?.let {
						add(0, DataItemRatingTitle(it))
					}
			}
		}
	    listView.setData(request, typeSumId)
    }

    override fun getTitle(): CharSequence? =  getStr("more")
	override fun getInAppUrl(): String = "/rating/sessia/history/$typeSumId"

    companion object {
	    const val SubtypeItemRatingHistoryBig = "SubtypeItemRatingHistoryBig"
	    /**
	     * Runs once when the class is loaded; the IsRegistered check stops a second registration
	     * of the same subtype.
	     */
	    init {
		    if(ListVisualizer.IsRegistered(SubtypeItemRatingHistoryBig).not()) {
			    ListVisualizer.Register(SubtypeItemRatingHistoryBig) { UIItemRatingHistoryBig(it) }
		    }
	    }
    }
}
