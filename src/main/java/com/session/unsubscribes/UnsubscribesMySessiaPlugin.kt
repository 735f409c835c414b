/*
 * Adds entries to a MySessia options list under the "additional_options" title, with sort value
 * 30. getOptions always appends the subscriptions link and adds the unsubscribes link only
 * conditionally.
 */
package com.session.unsubscribes

import androidx.annotation.Keep
import com.session.core.api.requestProfile
import com.session.core.data.DataResultProfile
import com.session.core.extensions.str
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin

@Keep
class UnsubscribesMySessiaPlugin : IMySessiaPlugin()
{
    override val title: String get()
    {
        return "additional_options".str
    }

    override val sort: Int get()
    {
        return 30
    }

    override fun getOptions(list:java.util.ArrayList<Any?>)
    {
        list.add(DataItemOption("subscribe_on_users_title".str, "/subscribes"))

        // Only the cached profile is read, and no request is made. With no cache, or null counts,
        // the check below is false.
        val profile = requestProfile.getCacheData() as DataResultProfile?

        // The unsubscribes option is shown only when the cached profile reports blocked or unsubscribed users
        val isHas = profile != null && profile.counts?.isBlockedOrUnsubscribed ?: false
        if (isHas)
        {
            list.add(DataItemOption("unsubscribes_title".str, "/unsubscribes"))
        }

    }
}
