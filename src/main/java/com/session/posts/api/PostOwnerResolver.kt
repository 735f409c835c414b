/*
 * Classifies a posts response by its request arguments: whose posts they are, and whether only
 * checks were asked for.
 */
package com.session.posts.api

import com.session.core.api.getRequestProfile
import com.session.core.data.DataPosts
import com.garraria.updater.Request

internal fun whatIsThat(response: Request.Response<DataPosts>): WhatIsThat {
    val userId = getRequestProfile().cacheData?.id
    val featuredUserId = response.args[0] as Int
    val onlyMyFeatured = response.args.getOrNull(1) as? Boolean
    // A null cached profile id never equals the Int user id, so it yields OtherUser.
    if (userId != featuredUserId)
        return WhatIsThat.OtherUser
    return if (onlyMyFeatured == true)
        WhatIsThat.MyChecks
    else
        WhatIsThat.MyPost
}
