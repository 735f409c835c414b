/*
 * Base for profile info plugins: each has a title and adds its options to a list supplied by the
 * caller, attach and detach do nothing by default, and sort defaults to 0.
 */
package com.session.core.interfaces

abstract class IUserProfileInfoPlugin {
    abstract val title : String
    abstract fun getOptions(list: ArrayList<Any?>)
    open fun onAttach(screen: IScreenUserProfileInfo) {

    }

    open fun onDetach() {

    }
    open val sort: Int = 0
}
