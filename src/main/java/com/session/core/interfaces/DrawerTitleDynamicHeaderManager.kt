/*
 * Adds setTitle to the drawer base; its title defaults to null.
 */
package com.session.core.interfaces

abstract class DrawerTitleDynamicHeaderManager(manager: IDynamicHeaderManager) :
    DrawerDynamicHeaderManager(manager) {
    abstract fun setTitle(title: String? = null)
}
