package com.session.rating.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.getRequestProfile
import com.session.core.api.RequestUtil
import com.session.rating.DataResultTop
import com.garraria.updater.EMethod
import com.garraria.updater.Request

/**
 * Loads one page of the user top, then marks each row for display. Top builds the URL and sendSync
 * loads it with the current token. It then walks the users in order, alternating shading, flagging
 * the signed-in user and adding dividers around gaps in places.
 */
class RequestTop : Request<DataResultTop>(DataResultTop::class.java, "Top") {

	override fun getCacheType(): Int = 0

	fun Top(page: Int, perPage: Int, members: Int, group: String?, lastMonth: Boolean): String {
		// For example, page 1, perPage 100, members 5, group "city" and lastMonth true give
		// "users/top/1/100/5/city?lastMonth=1" after the domain. A null group drops that segment
		// entirely.
		return "${CoreConst.Domain()}users/top/$page/$perPage/$members${if (group != null) "/$group" else ""}${if (lastMonth) "?lastMonth=1" else ""}"
	}

	@Throws(InterruptedException::class)
	override fun sendSync(vararg args: Any): DataResultTop? {

		// The arguments are page (default 1), perPage (default 100), group and lastMonth (default
		// false). Members is fixed at 5.
		return RequestUtil.Load(RequestTop::class.java.simpleName, DataResultTop::class.java, Top(
				args.getOrNull(0) as? Int ?: 1,
				args.getOrNull(1) as? Int ?: 100,
				5,
				args.getOrNull(2) as? String,
				args.getOrNull(3) as? Boolean ?: false
		), EMethod.Get, null, false, null, null, Core.token.get(), false).also {
			it?.users?.also { list ->
				var lastPlace = 0

				val userId = getRequestProfile().cacheData?.id

				// Shading alternates row by row, and the first row is gray.
				var isGray = true
				for ((index, top) in list.withIndex()) {
					top.isGray = isGray
					isGray = isGray.not()

					top.isMe = top.id == userId
					// a gap in the places separates this entry from the previous one
					if (lastPlace != top.place - 1) {
						top.hasTopDivider = true
						// With places 1, 2 and 5, the row with place 5 gets a top divider and the
						// row with place 2 gets a bottom one. Because lastPlace starts at 0, a
						// first row whose place is not 1 also gets a top divider, and
						// getOrNull(-1) skips the bottom one.
						list.getOrNull(index - 1)?.hasBottomDivider = true
					}
					lastPlace = top.place
				}

			}
		}

	}
}
