/*
 * Pages through one user's posts, optionally limited to checks, and picks the comment and like
 * count keys by whether the posts belong to the current user.
 */
package com.session.posts.api

import com.session.core.CoreConst
import com.session.core.data.DataPosts
import com.garraria.updater.Request

class RequestPostsByUser: BaseRequestPosts("RequestPostsByUser",
        { _: Request.Response<DataPosts> -> null },
        { response ->
            when(whatIsThat(response)) {
                WhatIsThat.MyChecks -> "check_post_comments_count"
                WhatIsThat.MyPost -> "user_post_comments_count"
                else -> null
            }
        },
        { response ->
            when(whatIsThat(response)) {
                WhatIsThat.MyChecks -> "check_post_likes_count"
                WhatIsThat.MyPost -> "user_post_likes_count"
                else -> null
            }
        }) {

    override fun getDomainArgsCount(): Int {
        return 2
    }

    override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
        val id = args[0] as Int
        // True becomes 1 and false becomes 0; a missing or non-Boolean flag leaves only_checks out
        // of the URL entirely.
        val onlyChecks = (args[1] as? Boolean)?.let { if (it) 1 else 0 }
        return "${CoreConst.Domain()}community/posts/user/$id?comment_limit=0&version=v2" +
                (if (onlyChecks != null) "&only_checks=$onlyChecks" else "") +
                "&offset=$offset" +
                "&limit=$limit"
    }
}
