package com.session.core_ui_item_friend

import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ICoreUiItemFriendHelper
import com.garraria.modules.Helpers
import com.garraria.updater.ListVisualizer

class ModuleLoader : ICoreModuleLoader(),
        ICoreUiItemFriendHelper {
    override val SubtypeCardFriend: String = "UIScreenFriendsSubtypeCardFriend"
    override val SubtypeCardFriendsUser: String = "UIScreenFriendsSubtypeCardFriendsUser"
    override val SubtypeCardFriendPhBook: String = "UIScreenFriendsSubtypeCardFriendPhBook"
    override val SubtypeCardFriendRequest: String = "UIScreenFriendsSubtypeCardFriendRequest"
    override val SubtypeCardFriendRequestRow: String = "UIScreenFriendsSubtypeCardFriendRequestRow"
    override val SubtypeTitleFriendsRow: String = "UIScreenFriendsSubtypeTitleFriendsRow"
    override val SubtypeSubscribe: String = "UIScreenFriendsSubtypeSubscribe"

    /**
     * Registration runs at construction, before onLoad publishes the helper.
     */
    init {
        // One shared factory serves all seven subtypes, so every one of these list items is built
        // as a UIItemFriend.
        val factory = ListVisualizer.ItemFactory { context -> UIItemFriend(context) }
        ListVisualizer.Register(SubtypeCardFriend, factory)
        ListVisualizer.Register(SubtypeCardFriendsUser, factory)
        ListVisualizer.Register(SubtypeCardFriendPhBook, factory)
        ListVisualizer.Register(SubtypeCardFriendRequest, factory)
        ListVisualizer.Register(SubtypeCardFriendRequestRow, factory)
        ListVisualizer.Register(SubtypeTitleFriendsRow, factory)
        ListVisualizer.Register(SubtypeSubscribe, factory)
    }

    override fun onLoad() {
        // Published under the interface's full class name; lookups must use that same name.
        Helpers.register(ICoreUiItemFriendHelper::class.java.name, this)
    }


}
