/*
 * Declares a holder type that carries one resource string.
 */
package com.session.core_ui_item_friend

class ResourceState(val resource: String): NonInstantiableHolder()
