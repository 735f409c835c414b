/*
 * Declares a singleton marker object that adds no members of its own.
 */
package com.session.core_ui_item_friend

object LoadingState: NonInstantiableHolder()
