/*
 * Supplies the subtype strings for friend-related list items, resolved lazily from the helper
 * registry.
 */
package com.session.core.interfaces

import com.garraria.modules.Helpers

interface ICoreUiItemFriendHelper {

    val subtypeCardFriendsUser : String

    val subtypeCardFriend : String

    val subtypeCardFriendPhBook : String

    val subtypeCardFriendRequest : String

    val subtypeSubscribe : String

    val subtypeTitleFriendsRow : String

    val subtypeCardFriendRequestRow : String

}

/**
 * Throws NullPointerException on first use if no ICoreUiItemFriendHelper is registered.
 */
val coreUiItemFriend: ICoreUiItemFriendHelper by lazy { Helpers.get(ICoreUiItemFriendHelper::class.java)!! }

/**
 * Java callers reach the lazy value through this function, named coreUiItemFriend.
 */
@JvmName("coreUiItemFriend") fun getCoreUiItemFriend() = coreUiItemFriend
