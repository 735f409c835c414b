/*
 * Plain holder for a titled plugin list, with a sort key that defaults to Int.MAX_VALUE.
 */
package com.session.profile.ui.info

import com.session.core.interfaces.IMySessiaPlugin

class PluginGroup {
    var plugins: ArrayList<IMySessiaPlugin>? = null
    var title: String = ""
    var sort = Int.MAX_VALUE
}
