/*
 * Shows incoming friend requests as a three-column grid loaded from the friend-requests API, and
 * reloads it each time the screen is attached to a window. A custom list function turns each
 * dynamic item into an incoming-request card. When the list is unfiltered and has more than one
 * entry, it also inserts an accept-all button whose label and position come from the cached
 * "confirm_limit" and "total" values. Setting a filter stores the query that this list function
 * reads and matches items by name and surname.
 */
package com.session.friends.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemListButton
import com.session.core.dialog.showProgress
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.garraria.ShortcutBaseT
import com.garraria.strings.TextUtils2
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int

@Keep
class UIScreenFriendRequests(context: Context) : BaseScreen(context), IScreenFilter {

	companion object {
		const val ActionAcceptRequestClicked = "UIScreenFriendRequestsActionAcceptRequestClicked"
		const val ActionRejectRequestClicked = "UIScreenFriendRequestsActionRejectRequestClicked"
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		listView.requestUpdate()
	}

	override fun getTitle(): CharSequence {
		return getStr("friend_requests_title")
	}

	private val listView = getUIRecycle(this).apply {
		setGrid(3)
		setCustomGetListFunction { request, args ->
			val ret = request.getList(*args).toMutableList()

			for (i in ret) {
				if (i is DataResultDynamic.DataItemDynamic) {
					i.setBoolean(true, "is_incoming_request")
					i.setIsHeader(false)
					i.subtype = coreUiItemFriend.subtypeCardFriendRequest
					i.setString("friend_requests_count", "counter_key")
					i.itemOffset = AppConst.GridPadding1
				}
			}

			if (ret.size > 1 && query.isNullOrBlank()) {
				val d = (request as? SimpleRequestDynamic)?.getCacheData(*args) as DataResultDynamic?
				val limit = d?.int("confirm_limit") ?: Int.MAX_VALUE
				val total = d?.int("total") ?: ret.size

				// The "accept" button goes after the confirmable requests or at the end of a fully loaded list
				if (limit > ret.size && request.hasMore(*args)) {

				} else {
					// Example: total 12 and limit 10 give the "accept_last" text with 10 and the
					// plural for 10; total 4 with no limit gives the "accept_all" text with 4.
					val txt = (if (total > limit) {
						getStr("accept_last") + " " + limit
					} else {
						getStr("accept_all") + " " + total
					}) + " " + getStr(TextUtils2.plurals(
						minOf(total, limit), "request_1x", "request_2x", "request_5x"
					))

					val btn = DataItemListButton(txt) {
						api.socialApi.acceptAllRequests.showProgress(Request.EmptyArgs) {
							// Reloads the list after the accept-all call completes, so accepted
							// cards disappear.
							this@apply.requestUpdate()
							ShortcutBaseT.show(getStr("done"))
						}
					}

					// With limit 10 and 15 loaded items, the button is inserted at index 10, right
					// after the tenth request.
					if (limit <= ret.size) {
						ret.add(limit, btn)
					} else if (!request.hasMore(*args)) {
						ret.add(btn)
					}
				}
			}

			ret
		}


		setData(api.socialApi.getFriendRequests, Request.EmptyArgs)
	}

	/**
	 * The list function reads this value, and only a null or blank query lets the accept button
	 * appear.
	 */
	private var query: String? = null
	override fun setFilter(query: String?) {
		this.query = query
		setDefaultFilter(
			listView, query,
			{
				if (it is DataResultDynamic) {
					listOf(
						it.getString(null, "name"),
						it.getString(null, "surname"),
					)
				} else null
			},
			getStr("friends_not_found")
		)
	}

	override fun getPlaceholder(): CharSequence {
		return getStr("search")
	}

	override fun getInAppUrl(): String {
		return "/friends/requests"
	}
}
