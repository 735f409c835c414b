/*
 * Fetches a post's comments and keeps them merged with the cached copy for that post. sendSync
 * asks either for the whole list or only for changes since a date. An incremental result is
 * applied on top of the cached comments, deleted ids are dropped, other users' comments are marked
 * as new, and the date for the next request is recorded. The init block ties this result type to
 * the per-post comment counter.
 */
package com.session.posts.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.api.getRequestProfile
import com.session.core.data.DataCommentList
import com.session.core.data.DataPostComment
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getCounters
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.DateFormats
import com.session.posts.data.DataResultComments
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import java.net.URLEncoder
import java.util.Date

/**
 * запрос комментариев к посту
 *
 * получаемые по сети данные перезаписывают данные с кэша в соответствии с id, и при наличии
 */
object RequestComments : Request<DataResultComments>(DataResultComments::class.java, RequestComments::class.java.simpleName), IListRequest {
  /**
   * Registers with the counters helper. The counter key comes from the post id in the first
   * argument, and each comment is walked and keyed by its id. Its isNew flag is read and cleared
   * to null in the same step.
   */
  init {
    getCounters().setupNewDataFinder(this,
      { ICountersHelper.getPostCommentsKey(it.args[0] as Int) },
      { data, iteration ->
        data.comment?.forEach { iteration(it) }
      },
      { it.id },
      { it.isNew.also { _ -> it.isNew = null } }
    )
  }

  override fun getList(vararg args: Any): ArrayList<*> = ArrayList<Any>()

  /**
   * Updates pass on only the post id, so they take the single-argument path that uses the cached
   * date.
   */
  override fun getUpdateArgs(vararg args: Any) = arrayOf(args[0])
  /**
   * There is no paging in either direction, so the whole comment set comes in one response.
   */
  override fun getDownUpdateArgs(vararg args: Any): Array<Any>? = null

  override fun isNeedSave(vararg args: Any) = true

  override fun getDomainArgsCount() = 1
  override fun hasMore(vararg args: Any) = false

  override fun getCacheType() = 2

  private fun getCommentsUrl(postId: Int?) = "${CoreConst.Domain()}community/comments/$postId"
  /**
   * The formatted time is URL-encoded before it is appended as the since query parameter.
   */
  private fun getCommentsUrl(postId: Int?, date: Date) = "${CoreConst.Domain()}community/comments/$postId?since=${URLEncoder.encode(DateFormats.formatTime(date))}"

  override fun sendSync(vararg args: Any): DataResultComments? {
    val postId = args[0] as Int
    val cacheData = getCacheData(postId)

    // merge with cached comments unless the full list is requested
    var byTime = true
    val result = DataCommentList().apply {
      comment = ArrayList<DataPostComment>().apply {
        cacheData?.comment?.also { addAll(it) }
      }
    }
    val url = when {
      // With only the post id, the since date is the cached requestDate. When there is no cached
      // date, the full list is fetched and byTime becomes false. A second Date argument forces a
      // since request even without cached data.
      args.size==1 -> {
        val lastChangeDate = cacheData?.requestDate
        if (lastChangeDate != null) getCommentsUrl(postId, lastChangeDate)
        else {
          byTime = false
          getCommentsUrl(postId)
        }
      }
      else -> {
        val startFrom = args[1] as Date
        getCommentsUrl(postId, startFrom)
      }
    }
    val data = RequestUtil.Load(
      RequestComments::class.java.simpleName,
      DataResultComments::class.java, url, EMethod.Get, null, false, null, null, Core.getToken().get(), false
    )?.apply {
      if (comment==null) comment = ArrayList()
      // The next since date is the server's requestDate, or else the newest created time among the
      // fetched comments, or else the previous cached date. For example, no requestDate and
      // comments created at 10:00 and 10:05 give 10:05. It is computed before the merge, so only
      // fetched comments count.
      val date = requestDate ?: comment.maxByOrNull { it.created }?.created ?: cacheData?.requestDate
      if (byTime) {
        val myProfile = getRequestProfile().cacheData
        val myId = myProfile?.id ?: 0
        // These are the ids of fetched comments not written by the current user. A missing profile
        // gives id 0, so then every comment not authored by user id 0 is marked.
        val newComments = comment.map { if (it.user?.id == myId) null else it.id }.filterNotNull()
        CheckNewDataHelper.markAsNew(0, ArrayList(newComments))

        result.insertComments(comment)
        // Each deleted id removes only the first comment with a matching id. The loop breaks right
        // after removeAt, so the stale bound commentCount is never used.
        if (deletedIdList != null) {
          for (id in deletedIdList) {
            val commentCount = result.comment.size
            var i = 0
            while (i < commentCount) {
              val existing = result.comment[i]
              if (id.id == existing.id) {
                result.comment.removeAt(i)
                break
              }
              i++
            }
          }
        }
        result.sortComments()
        comment = result.comment
      } else sortComments()
      requestDate = date
    }
    return data
  }
}
