package com.session.core.interfaces

/**
 * Each value is a String subtype identifier supplied by the implementation.
 */
interface ICoreUiItemFriendHelper {

    val subtypeCardFriendsUser : String

    val subtypeCardFriend : String

    val subtypeCardFriendPhBook : String

    val subtypeCardFriendRequest : String

    val subtypeSubscribe : String

    val subtypeTitleFriendsRow : String

    val subtypeCardFriendRequestRow : String

}
