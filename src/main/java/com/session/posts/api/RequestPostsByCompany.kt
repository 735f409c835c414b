/*
 * Requests one company's posts page by page, with the company id from the first argument in the
 * path and offset and limit in the query.
 */
package com.session.posts.api

import com.session.core.CoreConst

class RequestPostsByCompany : BaseRequestPosts(RequestPostsByCompany::class.java.simpleName) {
  override fun getDomainArgsCount() = 1

  override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
    val companyId = args[0] as Int
    return "${CoreConst.Domain()}community/posts/company/$companyId?offset=$offset&limit=$limit"
  }
}
