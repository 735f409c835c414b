/*
 * Declares the user and profile endpoints as lazily built request descriptors. Each descriptor
 * pairs a tag and a path template that has positional placeholders such as %0 with options like
 * list paging, the array name, the HTTP method and the text key for empty results. The args
 * helpers build the positional arrays, and their element order follows the placeholder indices.
 * The subscribers request also reads state from requestProfile: its cached profile id decides
 * whether the counter update and the new-data check apply.
 */
package com.session.api

import com.session.api.other.RequestProfile
import com.session.api.other.RequestProfileWithToken
import com.session.api.other.RequestTags
import com.session.api.other.RequestUserDevice
import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IUserApi
import com.session.counters.setupAfterRequestUpdateCounters
import com.session.counters.setupNewDataFinder
import com.garraria.updater.EMethod

class UserApi: IUserApi {
	/**
	 * Like every property here, each sub-request is built on first access and then reused by this
	 * instance; the default Kotlin lazy is synchronized, so concurrent first reads still get one
	 * object.
	 */
	override val requestProfile: RequestProfile by lazy { RequestProfile() }
	override val requestProfileWithToken: RequestProfileWithToken by lazy { RequestProfileWithToken() }
	override val requestTags: RequestTags by lazy { RequestTags() }
	override val requestUserDevice: RequestUserDevice by lazy { RequestUserDevice() }

	override val profileByMemberId by lazy { SimpleRequestDynamic("RequestProfileApi_ProfileByMemberId", "profile?member_id=%0&version=v2", 1, true).apply { has404fix = true } }

	/**
	 * The member id sits at index 0, the slot that %0 in the profileByMemberId template refers to.
	 */
	override fun argsProfileByMemberId(memberId: String) = arrayOf<Any>(memberId)

	override val userSearch by lazy { SimpleRequestDynamic("RequestUserSearch", "users/search?id=%0&phone=%1&qr=%2", null, false) }

	/**
	 * The positions are 0, 1 and 2, matching %0, %1 and %2 in the userSearch template, and any of
	 * them may be null.
	 */
	override fun ArgsUserSearch(id: String?, phone: String?, qr: String?) = arrayOf<Any?>(id, phone, qr)

	override val postReferal by lazy { SimpleRequestDynamic("RequestMarketReferal", "users/referral/%0", null, false, EMethod.Post) }

	override val ratingHistory by lazy { SimpleRequestDynamic("RequestRatingHistoryForPopup", "users/rating_history?version=v2", null, true).apply { setArrayName("items", true) } }

	override val rating by lazy { SimpleRequestDynamic("RequestRating", "users/rating", null, true).apply { setArrayName("rating", true) } }

	override val menuCounts by lazy { SimpleRequestDynamic("RequestMenuCounts", "users/menu-counts", null, false) }

	override val deleteProfileStatus by lazy { SimpleRequestDynamic("RequestDeleteProfileStatus", "users/deleteProfileStatus", null, false, EMethod.Delete) }

	override val menuCountsDetail by lazy { SimpleRequestDynamic("RequestMenuCountsDetail", "users/menu-counts/%0", 1, false) }

	/**
	 * This shares its path with searchByStore below but adds with_count=1 and pages by 5 instead
	 * of 10.
	 */
	override val searchByStoreCounter by lazy { SimpleRequestDynamic("RequestUserSearchByStoreCounter", "users/friends/search/by-store/%0?with_count=1", 1, true, listColbaser = LimitOffsetListColbaser(limit = 5)).apply { setArrayName("users", false) } }

	override val searchByStore by lazy { SimpleRequestDynamic("RequestUserSearchByStore", "users/friends/search/by-store/%0", 1, false, listColbaser = LimitOffsetListColbaser(limit = 10)).apply { setArrayName("users", false); noDataStringKey = "friends_not_found" } }

	/**
	 * The path has no placeholder here; "%0" is passed as a separate argument after the method
	 * instead.
	 */
	override val friendsSearch by lazy { SimpleRequestDynamic("FriendsApiSearchUser", "users/friends/search", 1, false, EMethod.Post, "%0", listColbaser = LimitOffsetListColbaser(limit = 21)).apply { setArrayName("results", false); noDataStringKey = "friends_not_found" } }

	override val profileSubscribes by lazy { SimpleRequestDynamic("RequestProfileSubscribesApi_Profile", "profile/%0/subscribes", 1, true, listColbaser = LimitOffsetListColbaser()).apply { has404fix = true; noDataStringKey = "user_has_no_user_subscriptions" } }
	override fun argsProfileSubscribes(id: Int) = arrayOf<Any>(id)

	override val profileSubscribers by lazy {
		SimpleRequestDynamic("RequestProfileSubscribersApi_Profile", "profile/%0/subscribers", 1, true, listColbaser = LimitOffsetListColbaser()).apply {
			has404fix = true
			// The subscribers counter is only touched when the request is for the current user's own profile
			setupAfterRequestUpdateCounters("subscribers_count") {
				// For example, a cached profile id of 42 with args [42] gives true, while args [7]
				// gives false.
				this@UserApi.requestProfile.cacheData?.id == it.args[0] as? Int
			}
			setupNewDataFinder(
				finderField = {
					if (this@UserApi.requestProfile.cacheData?.id == it.args[0] as? Int) "subscribers_count" else null
				}
			)
		}
	}

	/**
	 * The id must stay an Int, because both checks above read args[0] with as? Int, and any other
	 * type makes that cast null.
	 */
	override fun argsProfileSubscribers(id: Int) = arrayOf<Any>(id)

	override val profileStores by lazy { SimpleRequestDynamic("RequestProfileStoresApi_Profile", "profile/%0/stores", 1, false, listColbaser = LimitOffsetListColbaser()).apply { setArrayName("stores", false); has404fix = true } }
	override fun argsProfileStores(id: Int) = arrayOf<Any>(id)

	override val profileFriends by lazy { SimpleRequestDynamic("RequestProfileFriendApi_Profile", "profile/%0/friends", 1, true, listColbaser = LimitOffsetListColbaser()).apply { setArrayName("list", false); noDataStringKey = "user_has_no_friends_in_sessia"; has404fix = true } }
	override fun argsProfileFriends(id: Int) = arrayOf<Any>(id)

	override val profile by lazy { SimpleRequestDynamic("RequestProfileApi_Profile", "profile/%0?version=v2", 1, true).apply { has404fix = true } }
	override fun argsProfile(id: Int) = arrayOf<Any>(id)

	/**
	 * This removes one entry selected by %0, while the next request hits the same prefix without a
	 * placeholder.
	 */
	override val deleteUsersMenuCounts by lazy { SimpleRequestDynamic("UserApi_DeleteUsersMenuCounts", "users/menu-counts/delete/%0", 0, false, EMethod.Delete) }
	override val deleteUsersMenuCountsAll by lazy { SimpleRequestDynamic("UserApi_DeleteUsersMenuCountsAll", "users/menu-counts/delete", 0, false, EMethod.Delete) }

	override val getUsersMenuCountsCalendarPosts by lazy { SimpleRequestDynamic("UserApi_GetUsersMenuCountsCalendarPosts", "users/menu-counts/calendar_posts_count/group_by_date", 0, false, EMethod.Get) }

	override val postChangeAccount by lazy { SimpleRequestDynamic("UserApi_PostChangeAccount", "users/changeAccount/%0", 0, false, EMethod.Post) }

	override val getUsersSettings by lazy { SimpleRequestDynamic("UserApi_GetUsersSettings", "users/settings/%0", 1, false, EMethod.Get).apply { has404fix = true } }

	/**
	 * Null is passed positionally before the named listColbaser, which pages by 24 and reads items
	 * from "list".
	 */
	override val getUsersProfileStatusesList by lazy { SimpleRequestDynamic("UserApi_GetUsersProfileStatusesList", "users/profileStatusesList", 0, true, EMethod.Get, null, listColbaser = LimitOffsetListColbaser(limit = 24)).apply { setArrayName("list", false) } }
}
