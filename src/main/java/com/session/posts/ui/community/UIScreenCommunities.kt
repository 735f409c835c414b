/*
 * Main communities screen: opening its filter redirects to the communities search route and
 * reports the open as handled, while filter text is passed on to the base screen.
 */
package com.session.posts.ui.community

import android.content.Context

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.runUrl
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterRedirect

@Keep
class UIScreenCommunities(context: Context) : BaseUIScreenCommunities(context), IScreenFilter, IScreenFilterRedirect {
    override fun onFilterOpen(): Boolean {
        "/search?page=/communities/search".runUrl()
        return true
    }

    override fun setFilter(filter: String?) {
        setInternalFilter(filter)
    }

    override fun getPlaceholder(): CharSequence? =
        getStr("community_name")

    override fun getInAppUrl() = "/communities"
}
