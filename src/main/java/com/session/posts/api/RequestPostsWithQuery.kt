/*
 * Searches posts by category, text, minimum rating, check status and sort, handing URL building to
 * the shared posts URL helper.
 */
package com.session.posts.api

import java.net.URLEncoder

class RequestPostsWithQuery: BaseRequestPosts("Posts2_v5_Q") {

    companion object {
        /**
         * Sort values accepted as the fifth argument.
         */
        const val sortComments = "comments"
        const val sortLikes = "likes"
        const val sortRating = "rating"
        const val sortDate = "date" // default
    }

    init {
        customSaving = false
        limit = 5
        strNoData = "nothing_found"
    }

    override fun getDomainArgsCount(): Int {
        return 5
    }

    override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
        val catId = args.getOrNull(0) as? Int
        // A single category is wrapped in a list and the query text is URL-encoded; absent or
        // mistyped arguments stay null.
        val catIds = if(catId != null) arrayListOf(catId) else null
        val query = (args.getOrNull(1) as? String)?.let(URLEncoder::encode)
        val minRating = args.getOrNull(2) as? Int
        val checkStatus = args.getOrNull(3) as? String
        val sort = args.getOrNull(4) as? String ?: sortDate

        return BaseRequestPosts.getPostsUrl(offset, limit, catIds, query, minRating, null, checkStatus, sort)
    }
}
