/*
 * SocialApi defines each social endpoint as a lazily built SimpleRequestDynamic. The endpoints
 * cover friends, friend requests, mutual friends, blocks, subscriptions, company and store
 * unsubscribes, and marketplace map lookups. Each one pairs a request key with a path template
 * and, where set, an HTTP method, a JSON body template and a list reader. The templates mark call
 * arguments as %0, %1 and %2, which argsPutCommunityComment shows by pairing its id with %0 and
 * its comment with %1. The accept and reject handlers share onChangedFriendRequest, which also
 * touches getFriendRequests, getFriends and the user profile cache, so the first response can
 * create those lazy requests.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.json
import com.session.core.interfaces.ISocialApi
import com.session.core.interfaces.api
import com.session.counters.setupAfterRequestUpdateCounters
import com.session.counters.setupNewDataFinder
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class SocialApi : ISocialApi {

    /**
     * The comment id goes into the path as %0 and the text into the body field "comment" as %1,
     * matching the two-element array from argsPutCommunityComment.
     */
    override val putCommunityComment by lazy {
        SimpleRequestDynamic(
            "SocialApi_PutCommunityComment",
            "community/comment/%0",
            method = EMethod.Put,
            container = json().set("comment", "%1")
        )
    }

    /**
     * The friends list is saved, paged 25 per request and read from the "list" array. It is tied
     * to the "friends_count" counter both after a request and when finding new data.
     */
    override val getFriends by lazy {
        SimpleRequestDynamic(
            "FriendsApiGetFriends",
            "friends/",
            needSave = true,
            listColbaser = LimitOffsetListColbaser(limit = 25)
        ).apply {
            setArrayName("list", false)
            noDataStringKey = "you_have_no_friends_in_sessia"
            setupAfterRequestUpdateCounters("friends_count")
            setupNewDataFinder("friends_count")
        }
    }

    /**
     * This runs as a result handler after an accept or reject succeeds. The first request argument
     * must be an Int user id, or the cast throws before any cache changes. It lowers the cached
     * "total" of friend requests by one, drops that user from the cached request list and trims
     * the friends cache.
     */
    private fun onChangedFriendRequest(
        it: Request.Response<DataResultDynamic>,
        isFriend: Boolean
    ) {
        val userId = it.args[0] as Int
        getFriendRequests.decrementFieldInCache("total")
        getFriendRequests.removeIdInCacheList(userId)

        getFriends.trimMemoryIfNeed()

        // The profile flags change only if the profile is already in memory. Accepting sets
        // is_friend and subscribe to true, and rejecting sets both to false. Either way
        // is_friend_request is cleared and the profile is saved; with no in-memory profile,
        // nothing about it changes.
        api.userApi.profile.getCacheStorage(userId).apply {
            fromMemory?.let {
                it.setBoolean(isFriend, "is_friend")
                it.setBoolean(isFriend, "subscribe")
                it.setBoolean(false, "is_friend_request")
                save()
            }
        }
    }

    /**
     * On success the deleted user's id, which is the first argument and must be an Int, is removed
     * from the cached friends list. Nothing else is updated.
     */
    override val deleteFriend by lazy {
        SimpleRequestDynamic("FriendsApiDeleteFriend", "friends/delete/%0", method = EMethod.Delete).apply {
            addResultHandler { response ->
                val userId = response.args[0] as Int
                getFriends.removeIdInCacheList(userId)
            }
        }
    }

    /**
     * This follows the same shape as getFriends, with 25 items per page and the "list" array, but
     * it is keyed on the "friend_requests_count" counter.
     */
    override val getFriendRequests by lazy {
        SimpleRequestDynamic(
            "FriendsApiGetFriendRequests",
            "friends/request",
            needSave = true,
            listColbaser = LimitOffsetListColbaser(limit = 25)
        ).apply {
            setArrayName("list", false)
            noDataStringKey = "you_have_no_friend_requests"
            setupAfterRequestUpdateCounters("friend_requests_count")
            setupNewDataFinder("friend_requests_count")
        }
    }

    /**
     * The body takes id, member_id and phone from arguments %0, %1 and %2, so callers pass three
     * values.
     */
    override val sendAddRequest by lazy {
        SimpleRequestDynamic(
            "FriendsApiSendAddRequest",
            "friends/request",
            method = EMethod.Post,
            container = json().set("id", "%0").set("member_id", "%1").set("phone", "%2")
        )
    }

    /**
     * This takes no argument and has no result handler, so neither the friends cache nor the
     * request cache is adjusted here.
     */
    override val acceptAllRequests by lazy {
        SimpleRequestDynamic("FriendsApiAcceptAllRequests", "friends/request/confirm", method = EMethod.Put)
    }

    override val acceptRequest by lazy {
        SimpleRequestDynamic("FriendsApiAcceptRequest", "friends/request/confirm/%0", method = EMethod.Put).apply {
            addResultHandler { onChangedFriendRequest(it, true) }
        }
    }

    override val rejectRequest by lazy {
        SimpleRequestDynamic("FriendsApiRejectRequest", "friends/request/reject/%0", method = EMethod.Delete).apply {
            addResultHandler { onChangedFriendRequest(it, false) }
        }
    }

    /**
     * Unlike rejectRequest, this has no handler, so cached request lists and counts stay as they
     * were.
     */
    override val deleteRequest by lazy {
        SimpleRequestDynamic("FriendsApiDeleteRequest", "friends/request/%0", method = EMethod.Delete)
    }

    /**
     * MutualFriendsListExtractor unwraps the first element of "friends" before paging, so the list
     * is read from inside that element.
     */
    override val mutualFriend by lazy {
        SimpleRequestDynamic(
            "FriendsApiMutualFriendsList",
            "friends/mutual-friends?users=%0",
            1,
            true,
            listColbaser = MutualFriendsListExtractor()
        ).apply {
            setArrayName("friends", false)
            noDataStringKey = "no_mutual_friends"
            has404fix = true
            has403fix = true
        }
    }

    /**
     * This joins the ids with commas, so {3, 7} becomes "3,7", in the HashSet's iteration order.
     * The string is wrapped in AsIsArg and fills %0 of mutualFriendForService.
     */
    override fun argsMutualFriendForService(ids: HashSet<Int>): Array<Any> {
        val list = ids.joinToString(",") { it.toString() }
        return Args(SimpleRequestDynamic.AsIsArg(list))
    }

    override fun argsPutCommunityComment(communicationId: Int, comment: String) =
        arrayOf<Any>(communicationId, comment)

    /**
     * The limit of 3 is fixed in the path, and no list reader is set.
     */
    override val mutualFriendForService by lazy {
        SimpleRequestDynamic("FriendsApiMutualFriends", "friends/mutual-friends?users=%0&limit=3")
    }


    override val getBlocks by lazy {
        SimpleRequestDynamic("RequestGetBlocks", "social/blocks", needSave = true)
    }


    /**
     * The search text fills the body field "q" from %0, and the response is read with
     * SimpleListColbaser.
     */
    override val postMarketplaceMapGeocode by lazy {
        SimpleRequestDynamic(
            "SocialApi_PostMarketplaceMapGeocode",
            "marketplace/map/geocode",
            1,
            false,
            EMethod.Post,
            json().set("q", "%0"),
            SimpleListColbaser()
        )
    }

    override val getMarketplaceMapStoreCategories by lazy {
        SimpleRequestDynamic(
            "SocialApi_GetMarketplaceMapStoreCategories",
            "marketplace/map/store-categories?gift=%0",
            1,
            true
        )
    }

    override val postAddBlock by lazy {
        SimpleRequestDynamic(
            "RequestPostAddBlock",
            "social/blocks/add",
            container = json().set("id", "%0"),
            method = EMethod.Post
        )
    }

    override val deleteBlock by lazy {
        SimpleRequestDynamic("RequestDeleteBlock", "social/blocks/delete/%0", method = EMethod.Delete)
    }

    override val getBlock by lazy {
        SimpleRequestDynamic("RequestGetBlock", "social/blocks/%0")
    }

    /**
     * Subscriptions are paged 21 per request with no array name set, and they are tied to the
     * "subscriptions_count" counter.
     */
    override val getSubscribes by lazy {
        SimpleRequestDynamic(
            "RequestGetSubscribes",
            "subscribe",
            needSave = true,
            listColbaser = LimitOffsetListColbaser(limit = 21)
        ).apply {
            noDataStringKey = "you_have_no_user_subscriptions"
            setupAfterRequestUpdateCounters("subscriptions_count")
            setupNewDataFinder("subscriptions_count")
        }
    }

    override val postUserSubscribe by lazy {
        SimpleRequestDynamic(
            "RequestPostUserSubscribe",
            "subscribe/",
            container = json().set("id", "%0"),
            method = EMethod.Post
        )
    }

    override val deleteUserSubscribe by lazy {
        SimpleRequestDynamic("RequestDeleteUserSubscribe", "subscribe/%0", method = EMethod.Delete)
    }

    override val getUserSubscribe by lazy {
        SimpleRequestDynamic("RequestGetUserSubscribe", "subscribe/%0", needSave = true)
    }

    override val getCompanyUnsubscribes by lazy {
        SimpleRequestDynamic("RequestGetCompanyUnsubscribes", "unsubscribes/company", needSave = true)
    }

    override val postToCompanyUnsubscribes by lazy {
        SimpleRequestDynamic(
            "PostToCompanyUnsubscribes",
            "unsubscribes/company",
            container = json().set("company_id", "%0"),
            method = EMethod.Post
        )
    }

    override val deleteFromCompanyUnsubscribes by lazy {
        SimpleRequestDynamic("PostToCompanyUnsubscribes", "unsubscribes/company/%0", method = EMethod.Delete)
    }

    override val getStoreUnsubscribes by lazy {
        SimpleRequestDynamic("RequestGetStoreUnsubscribes", "subscribe/unsubscribes/stores", needSave = true)
    }

    override val deleteFromStoreUnsubscribes by lazy {
        SimpleRequestDynamic(
            "DeleteFromStoreUnsubscribes",
            "subscribe/unsubscribes/stores/%0",
            method = EMethod.Delete
        )
    }

    /**
     * The store id travels only in the path; there is no body.
     */
    override val postToStoreUnsubscribes by lazy {
        SimpleRequestDynamic(
            "PostToStoreUnsubscribes",
            "subscribe/unsubscribes/stores/%0",
            method = EMethod.Post
        )
    }

    /**
     * The path takes two ids, %0 and then %1, for the store and the user.
     */
    override val deleteFromStoreUserUnsubscribes by lazy {
        SimpleRequestDynamic(
            "DeleteFromStoreUserUnsubscribes",
            "subscribe/unsubscribes/stores/%0/%1",
            method = EMethod.Delete
        )
    }

    override val postToStoreUserUnsubscribes by lazy {
        SimpleRequestDynamic(
            "PostToStoreUserUnsubscribes",
            "subscribe/unsubscribes/stores/%0/%1",
            method = EMethod.Post
        )
    }
}
