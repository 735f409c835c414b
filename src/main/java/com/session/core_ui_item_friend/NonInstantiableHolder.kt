package com.session.core_ui_item_friend

/**
 * Base of the tap states of UIItemFriend; only its subclasses are created.
 */
abstract class NonInstantiableHolder
