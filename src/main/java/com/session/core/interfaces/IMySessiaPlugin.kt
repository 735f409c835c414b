/*
 * Plugin base where the title and options are required and sort, attach and detach have defaults.
 */
package com.session.core.interfaces

abstract class IMySessiaPlugin {

    abstract fun getOptions(options: ArrayList<Any?>)

    abstract val title: String

    open val sort = 0

    open fun onAttach(screen: IScreenMySessia) {}

    open fun onDetach() {}
}
