/*
 * Requests the paged post list with up to five optional filters: post id, company id, current
 * flag, filter JSON and search string.
 */
package com.session.posts.api

class RequestPosts : BaseRequestPosts("Posts2_v6", { "posts_count" }, { "post_comments_count" }, { "post_likes_count" }) {
  override fun getDomainArgsCount() = 5

  override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
    // Missing or mistyped arguments become null, and a post id is wrapped into a one-item list.
    val postId = args.getOrNull(0) as? Int
    val companyId = args.getOrNull(1) as? Int
    val isCurrent = args.getOrNull(2) as? Boolean
    val filterJson = args.getOrNull(3) as? String
    val searchStr = args.getOrNull(4) as? String
    return BaseRequestPosts.getPostsUrl(offset, limit, postId?.let{ arrayListOf(it) }, null, companyId, isCurrent, filterJson, searchStr)
  }
}
