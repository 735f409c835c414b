/*
 * Builds one cached result from two requests, the rating types and the user top, then flattens it
 * into recycler rows. sendSync fetches the types only when needRequestTypes is set or nothing is
 * cached for the flag, and always fetches the top with every argument passed in. getList reads the
 * cached result and puts out a title, the top users, a second title, then each type followed by
 * its open history items and a spacer. Histories live in a storage map keyed by type id. The
 * screen fills and toggles that map, and clearCacheData empties it.
 */
package com.session.rating.api

import com.session.core.data.DataItemBigTitle
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.rating.DataResultRatingDetail
import com.session.rating.DataResultRatingHistory
import com.session.rating.DataResultRatingTypes
import com.session.rating.DataResultTop
import com.session.rating.RatingHistoryMoreItem
import com.garraria.RealSizes
import com.garraria.recycle.DataItemSpace
import com.garraria.setting.SettingHelper
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestRatingDetail : Request<DataResultRatingDetail>(DataResultRatingDetail::class.java, "RatingDetail"), IListRequest {

	private val storageHistories = SettingHelper.Storage<HashMap<Int, DataResultRatingHistory>>("RequestRatingDetailStorageHistories", HashMap()).also {
		it.setNoSavingStorage()
	}

	/**
	 * The screen sets this on attach and on swipe refresh. It is cleared only after a types fetch
	 * returns, so a fetch that throws leaves it set.
	 */
	var needRequestTypes: Boolean = true

	override fun clearCacheData(vararg args: Any) {
		super.clearCacheData(*args)
		histories.clear()
	}

	val histories: HashMap<Int, DataResultRatingHistory> get() = storageHistories.get()

	private val Top = RequestTop()
	private val RatingTypes = RequestRatingTypes()

	override fun isNeedSave(vararg args: Any): Boolean = true

	override fun getDomainArgsCount(): Int = 4
	override fun getDownUpdateArgs(vararg args: Any): Array<Any> = EmptyArgs
	override fun getUpdateArgs(vararg args: Any): Array<Any> = arrayOf(*args)

	override fun hasMore(vararg args: Any): Boolean = false

	override fun isSuccess(result: Response<DataResultRatingDetail>): Boolean {
		// Both parts must be present. A missing top or a missing types list marks the whole result
		// as failed.
		return (result.data.ratingTypes != null && result.data.top != null)
	}

	override fun sendSync(vararg args: Any): DataResultRatingDetail {
		return DataResultRatingDetail().apply {

			// This is the fourth argument, the same one RequestTop reads as its last-month flag.
			// If it is absent or not a Boolean, it becomes false.
			val hasReport = args.getOrNull(3) as? Boolean ?: false

			ratingTypes = if (needRequestTypes || !RatingTypes.hasCache(hasReport)) {
				RatingTypes.SendInline(hasReport).data.also { needRequestTypes = false }
			} else {
				RatingTypes.getCacheData(hasReport)
			}

			top = Top.SendInline(*args).data

		}
	}

	override fun getCacheType(): Int = 2

	override fun getList(vararg args: Any): ArrayList<*> = arrayListOf<Any>().also { list ->
		getCacheData(*args)?.also { response ->

			list.add(DataItemBigTitle(response.top?.title ?: getStr("rating_top"), -2381341))

			response.top?.users?.also { list.addAll(it) }

			list.add(DataItemBigTitle(getStr("rating_history_types_title"), -5514094))

			response.ratingTypes?.types?.forEachIndexed { index, it ->

				list.add(it)


				// A type that has never been loaded gets a null history, so none of its rows are
				// added.
				histories[it.id].also { history ->

					it.history = history

					if (history?.isOpen == true) {

						if (history.items.isNotEmpty()) {

							// The range 0..5 is inclusive, so at most six items are shown.
							// getOrNull skips missing ones, so a history of three adds three rows.
							for (i in 0..5) history.items.getOrNull(i)?.also { list.add(it) }
							// The More row appears once there are six or more items, even when
							// exactly six are all already shown.
							if (history.items.size >= 6) list.add(RatingHistoryMoreItem(it))


						}

					}
				}

				list.add(DataItemSpace(index, RealSizes.d4, null))
			}

			if (list.isEmpty()) list.add(DataItemNoDataFix())
		}
	}

}
