/*
 * Groups request objects for friends, blocks, friend requests, subscriptions and unsubscribe
 * lists, plus a community comment update and marketplace map calls, each as a
 * SimpleRequestDynamic.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface ISocialApi {
    val getFriends: SimpleRequestDynamic
    val getBlocks: SimpleRequestDynamic
    val getBlock: SimpleRequestDynamic
    val postAddBlock: SimpleRequestDynamic
    val deleteBlock: SimpleRequestDynamic
    val getFriendRequests: SimpleRequestDynamic
    val mutualFriend: SimpleRequestDynamic
    val sendAddRequest: SimpleRequestDynamic
    val acceptRequest: SimpleRequestDynamic
    val rejectRequest: SimpleRequestDynamic
    val deleteFriend: SimpleRequestDynamic
    val acceptAllRequests: SimpleRequestDynamic
    val deleteRequest: SimpleRequestDynamic
    val deleteUserSubscribe: SimpleRequestDynamic
    val getUserSubscribe: SimpleRequestDynamic
    val postUserSubscribe: SimpleRequestDynamic
    val getCompanyUnsubscribes: SimpleRequestDynamic
    val getStoreUnsubscribes: SimpleRequestDynamic
    val postToCompanyUnsubscribes: SimpleRequestDynamic
    val postToStoreUnsubscribes: SimpleRequestDynamic
    val deleteFromCompanyUnsubscribes: SimpleRequestDynamic
    val deleteFromStoreUnsubscribes: SimpleRequestDynamic

    val deleteFromStoreUserUnsubscribes: SimpleRequestDynamic
    val postToStoreUserUnsubscribes: SimpleRequestDynamic
    val putCommunityComment: SimpleRequestDynamic

    val postMarketplaceMapGeocode: SimpleRequestDynamic
    val getMarketplaceMapStoreCategories: SimpleRequestDynamic
    val getSubscribes: SimpleRequestDynamic

    /**
     * Its arguments are built by argsMutualFriendForService below, not passed by callers directly.
     */
    val mutualFriendForService: SimpleRequestDynamic

    /**
     * Builds the argument array for mutualFriendForService from a set of friend ids. Taking a
     * HashSet means the same id cannot be passed twice.
     */
    fun argsMutualFriendForService (friendIds: HashSet<Int>) : Array<Any>
    /**
     * Builds the argument array for putCommunityComment from an id and the text.
     */
    fun argsPutCommunityComment (id: Int, text: String) : Array<Any>
}
