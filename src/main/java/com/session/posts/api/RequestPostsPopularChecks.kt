/*
 * Pages through popular checks, adding a location to the query only when both coordinates are
 * given.
 */
package com.session.posts.api

import com.session.core.CoreConst

class RequestPostsPopularChecks: BaseRequestPosts("RequestPostsPopularChecks") {

    override fun getDomainArgsCount(): Int {
        return 2
    }

    override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
        val lng = args.getOrNull(0) as? Float
        val lat = args.getOrNull(1) as? Float
        // Both values must be Float; if either is missing or of another type, no coordinates are
        // sent.
        val coords = if(lng != null && lat != null) { "&lng=$lng&lat=$lat" } else { "" }

        return "${CoreConst.Domain()}community/popular-checks" +
                "?comment_limit=0&version=v2" +
                "&offset=$offset" +
                "&limit=$limit" + coords
    }
}
