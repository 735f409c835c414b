/*
 * Registers one shared UIItemFriend factory with ListVisualizer under seven friend-screen subtype
 * keys when the loader is constructed. The class also exposes those keys through
 * ICoreUiItemFriendHelper. onLoad then publishes this instance in Helpers under the interface's
 * class name, so other code can reach the keys. Registration happens in init, before onLoad runs,
 * so the factories exist as soon as the loader is created.
 */
package com.session.core_ui_item_friend

import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ICoreUiItemFriendHelper
import com.garraria.modules.Helpers
import com.garraria.updater.ListVisualizer

class ModuleLoader : ICoreModuleLoader(),
        ICoreUiItemFriendHelper {
    override val subtypeCardFriend: String = "UIScreenFriendsSubtypeCardFriend"
    override val subtypeCardFriendsUser: String = "UIScreenFriendsSubtypeCardFriendsUser"
    override val subtypeCardFriendPhBook: String = "UIScreenFriendsSubtypeCardFriendPhBook"
    override val subtypeCardFriendRequest: String = "UIScreenFriendsSubtypeCardFriendRequest"
    override val subtypeCardFriendRequestRow: String = "UIScreenFriendsSubtypeCardFriendRequestRow"
    override val subtypeTitleFriendsRow: String = "UIScreenFriendsSubtypeTitleFriendsRow"
    override val subtypeSubscribe: String = "UIScreenFriendsSubtypeSubscribe"

    /**
     * Property initializers and init blocks run in textual order, so the subtype strings above are
     * already set here. Moving init above them would register keys that are not yet assigned.
     */
    init {
        val factory = ListVisualizer.ItemFactory { context -> UIItemFriend(context) }
        ListVisualizer.Register(subtypeCardFriend, factory)
        ListVisualizer.Register(subtypeCardFriendsUser, factory)
        ListVisualizer.Register(subtypeCardFriendPhBook, factory)
        ListVisualizer.Register(subtypeCardFriendRequest, factory)
        ListVisualizer.Register(subtypeCardFriendRequestRow, factory)
        ListVisualizer.Register(subtypeTitleFriendsRow, factory)
        ListVisualizer.Register(subtypeSubscribe, factory)
    }

    override fun onLoad() {
        // Lookups must use the interface's fully qualified class name as the key.
        Helpers.register(ICoreUiItemFriendHelper::class.java.name, this)
    }


}
