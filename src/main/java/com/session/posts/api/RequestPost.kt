/*
 * Loads a single post by id, with comment_limit=0 so no comments come with it. When a response
 * succeeds, the result handler copies the server's new comment and new like counts into the
 * counters under that post's keys. Success depends on the post's own HTTP status flag.
 */
package com.session.posts.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataPost
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getCounters
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestPost : Request<DataPost>(DataPost::class.java, RequestPost::class.java.simpleName) {
  init {
    addResultHandler {
      if (it.isOk) {
        val data = it.data
        ICountersHelper.getPostCommentsKey(data.id).also {
          getCounters().setCounterServerValue(it, data.new_comments_count)
        }
        ICountersHelper.getPostLikesKey(data.id).also {
          getCounters().setCounterServerValue(it, data.new_likes_count)
        }
      }
    }
  }

  override fun isSuccess(result: Request.Response<DataPost>) = result.data.isHttpOk

  override fun sendSync(vararg args: Any): DataPost {
    val postId = args[0] as Int
    val url = getPostUrl(postId)
    val data = RequestUtil.Load(
      RequestPost::class.java.simpleName,
      DataPost::class.java, url, EMethod.Get, null, false, null, null, Core.getToken().get(), true
    )?.apply {
      // Validation runs only on posts that came back HTTP OK.
      if (isHttpOk) BaseRequestPosts.validate(this)
    }
    getCacheStorage(postId)
    // The call throws when the load returns null instead of a post.
    return data!!
  }

  override fun getCacheType() = 2
  /**
   * Stores a post in the cache storage for its id without persisting it. A null post is ignored.
   */
  fun addToMemCache(post: DataPost?) {
    if(post!=null) getCacheStorage(post.id).saveWithoutStoring(post)
  }

  override fun getDomainArgsCount() = 1

  override fun isNeedSave(vararg args: Any) = true

  companion object {
    fun getPostUrl(postId: Int) = "${CoreConst.Domain()}community/post/$postId?comment_limit=0&version=v2"
  }
}
