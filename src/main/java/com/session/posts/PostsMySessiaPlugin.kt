/*
 * Adds one community settings item to a shared options list under an additional options title,
 * pointing at the /communities/settings route.
 */
package com.session.posts

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.garraria.ScreenUtils

@Keep
class PostsMySessiaPlugin: IMySessiaPlugin() {
    override val title: String
        get() = getStr("additional_options")

    /**
     * Only appends to the given list; existing entries are neither read nor cleared.
     */
    override fun getOptions(list: ArrayList<Any?>) {
        list.add(
            DataItemOption(
                ScreenUtils.getStr("screen_community_settings_title"),
                "/communities/settings"
            ))
    }

    override val sort: Int get() {
        return 20
    }
}
