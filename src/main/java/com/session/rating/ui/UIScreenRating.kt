/*
 * Shows the rating top and the rating types with their histories in one list, loaded through
 * RequestRatingDetail. The arguments are topId, firstP, the selected tab's group and the
 * last-month switch. updateList reloads the adapter from cache when that group has already
 * succeeded and requests an update otherwise. listOfRequested records groups that succeeded; it is
 * cleared when the switch changes or the screen attaches. handle also stores and opens first
 * history pages, toggles their visibility, and resets cached types and histories on swipe refresh.
 */
package com.session.rating.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.session.core.Events
import com.session.core.api.getRequestProfile
import com.session.core.data.DataItemSegment
import com.session.core.data.ISelectSegment
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.ui.UIItemSegment
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.session.rating.DataResultTop
import com.session.rating.api.RatingApi
import com.session.rating.api.RequestRatingDetail
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.recycle.UIRequestRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.Request

@SuppressLint("ResourceType")
class UIScreenRating(context: Context, private val topId: Int? = null, private val firstP: Int? = null) : BaseScreen(context) {

	companion object {
		@JvmField
		val RequestCloseType: Int = EventsUtils.Id("UIRatingsRequestCloseType")
	}

	private val request = RequestRatingDetail

	/**
	 * Holds only non-null groups, because handle adds nothing for a null group. The first tab
	 * therefore always requests an update.
	 */
	private val listOfRequested = arrayListOf<String>()


	private val listView = UISessionRequestRecycle(context)

	private val switchLastMonth = SwitchCompat(context).also { switch ->
		switch.id = 100

		PaintsSessia.SetBlack(switch, 14)
		switch.text = getStr("show_last_month")
		switch.gone()
		// The switch changes the request, so results recorded for the old setting no longer count
		// and must be fetched again.
		switch.setOnCheckedChangeListener { _, _ ->
			listOfRequested.clear()
			updateList()
		}

	}

	private val tabs: UIItemSegment = UIItemSegment(context).also {
		// The listView is positioned below this view by id 1, and the tabs sit below the switch by
		// id 100.
		it.id = 1
	}

	/**
	 * The order matches the tab titles. A null entry sends no group segment in the URL.
	 */
	private val tabGroups = arrayOf(
			null,
			"country",
			"city"
	)

	init {
		setBackgroundColor(-656641)



		tabs.setData(0, DataItemSegment(arrayOf<CharSequence>(
				ScreenUtils.getStr("rating_filter_tab_title1"),
				ScreenUtils.getStr("rating_filter_tab_title2"),
				ScreenUtils.getStr("rating_filter_tab_title3")
		),
				multiSelector = false, event = object : ISelectSegment {
					override fun onSelect(index: Int, isOwn: Boolean, data: DataItemSegment) {
						updateList()
					}
				}
		).also {
			it.isAccentColors = true
		})


		addView(switchLastMonth, LPR.createMW()
				.margins(RealSizes.d16, RealSizes.d8, RealSizes.d16, -RealSizes.d2)
				.get()
		)
		addView(tabs, LPR.createMW().below(switchLastMonth.id).get())
		addView(listView, LPR.create().below(tabs.id).marginTop(RealSizes.d8).get())

		listView.isEnabled = true

		listView.onlyChangeAll = true
		var isFirstAfterAdapterSet = true
		listView.setOnAfterAdapterSet {

			// This applies only on the first tab, and only on the first non-empty adapter set
			// after the screen is built.
			if (tabs.data.selected[0] == 0) {
				if (it.isNotEmpty()) {
					if (isFirstAfterAdapterSet) {
						isFirstAfterAdapterSet = false

						val profileId = getRequestProfile().cacheData?.id

						val pos = it.indexOfFirst { (it as? DataResultTop.DataTop)?.id == profileId }

						// When the user is not found (-1) or is already in the first six rows,
						// nothing scrolls. At position 12 the list scrolls to 11, so one row above
						// the user stays visible.
						if (pos !in -1..5) {
							listView.scrollToPositionWithOffset(pos - 1, 0, false)
						}

					}

				}

			}
		}

	}


	/**
	 * topId and firstP fill RequestTop's page and perPage slots, followed by the group and then
	 * the switch state.
	 */
	private fun getArgs(): Array<Any?> = Request.Args(topId, firstP, tabGroups[tabs.data.selected[0]], switchLastMonth.isChecked)

	private fun updateList() {
		listView.setData(request, *getArgs())


		// The group is looked up after setData, so the reload uses the new arguments' cache.
		if (tabGroups[tabs.data.selected[0]] in listOfRequested) listView.reloadAdapter()
		else listView.requestUpdate()
	}

	override fun getIcons(): ArrayList<DataShellIcon>? {
		return arrayListOf(
				DataShellIcon(com.session.core.R.drawable.ic_settings) {
					if (switchLastMonth.visibility == View.VISIBLE) switchLastMonth.gone()
					else switchLastMonth.visible()
				}
		)
	}

	/**
	 * The 100 here matches RequestTop's default perPage.
	 */
	override fun getInAppUrl(): String = if (topId == null) "/rating" else "/rating/$topId/${firstP ?: 100}"

	override fun getTitle(): CharSequence? = ScreenUtils.getStr("rating")

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Forces the types to be fetched again on every attach, and clears the recorded groups so
		// each tab reloads.
		RequestRatingDetail.needRequestTypes = true
		listOfRequested.clear()
		updateList()
	}

	override fun handle(event: Int, data: Any?) {
		if (request.hasOKEvent(event)) {
			// Argument index 2 is the group, so a success records which tab's data is now cached.
			val args = request.getResultFromParam(data)?.args?.getOrNull(2) as? String
			args?.also { listOfRequested.add(it) }


		} else if (RatingApi.RatingHistory.hasOKEvent(event)) {
			// Only a first page (args[1] == 0) is stored and opened, under the type id in args[0].
			// It replaces any history already held for that type.
			RatingApi.RatingHistory.getDataFromResponceParam(data)?.also { d ->
				RatingApi.RatingHistory.getResultFromParam(data)?.also { res ->

					if (res.args[1] == 0) {


						d.isOpen = true

						RequestRatingDetail.histories[res.args[0] as Int] = d

						listView.reloadAdapter()
					}
				}

			}
		} else if (RequestCloseType == event) {
			// Here data is the type id. Toggling isOpen shows or hides the stored items without a
			// new request.
			RequestRatingDetail.histories[data]?.also { it.isOpen = it.isOpen.not() }
			listView.reloadAdapter()
		} else if (Events.eventPushUrl == event) {
			// Any pushed path that starts with "/report" reruns updateList with the current
			// arguments.
			if ((data as? String)?.startsWith("/report") == true) updateList()
		} else if (event == UIRequestRecycle.EventSwipeRefresh) {
			// Dropping the histories collapses every open history on the next list. The refresh
			// itself is left to the list view.
			RequestRatingDetail.needRequestTypes = true
			RequestRatingDetail.histories.clear()

		}
	}
}
