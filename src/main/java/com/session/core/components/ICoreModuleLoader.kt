/*
 * Hooks a module loader can override for URL handling, cache clearing and supplying component
 * activities; each default does nothing and returns false or null.
 */
package com.session.core.components

import com.session.core.activity.BaseActivity
import com.session.core.ui.shell.nav.INavShell
import com.garraria.modules.IModuleLoader

abstract class ICoreModuleLoader : IModuleLoader(){

	open fun searchUrlOpen(url:String, shell: INavShell):Boolean = false

	open fun clearUserCache(excludeList: ArrayList<String>, help: Boolean) {}

	open fun searchComponentActivity(context : BaseActivity) : List<IComponentActivity>? = null

	open fun searchComponentTokenActivity(context : BaseActivity) : List<IComponentActivity>? = null
}
