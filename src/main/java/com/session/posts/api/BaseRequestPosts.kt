/*
 * Loads pages of community posts, normalizes them and merges them into a cached list that backs a
 * paged list screen. sendSync asks the subclass's getUrl for a URL, with an offset taken from the
 * cached size. It wraps the raw body under a posts field, validates it and flags ids missing from
 * the cache as new, and onMerge then joins the page with the cache. The argument at index
 * domainArgsCount is a force flag: getUpdateArgs sets it true to reload from offset 0,
 * getDownUpdateArgs sets it false to append the next page. A result handler pushes each post's new
 * comment and like counts into counters, and setupStorage caps what is saved at limit posts.
 */
package com.session.posts.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getStr
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.counters
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.ResponceUtil
import com.session.core.utils.toFullString
import com.garraria.Logger
import com.garraria.setting.SettingHelper
import com.garraria.strings.trim
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

/** Запрос списка постов */
abstract class BaseRequestPosts(
        name:String,
        counterKeyGetter: (response: Request.Response<DataPosts>) -> String? = { null },
        counterCommentsKeyGetter: (response: Request.Response<DataPosts>) -> String? = { null },
        counterLikesKeyGetter: (response: Request.Response<DataPosts>) -> String? = { null }
):Request<DataPosts>(DataPosts::class.java, name),
        IListRequest {

    companion object {
        /**
         * Normalizes one post in place: trims title, description and text, then fills null fields
         * with defaults, which are 0 for id and counts, false for the flags, an empty string for
         * text fields and 1 for type.
         */
        fun validate(post: DataPost?) {
            if (post != null) {
                post.title = post.title.trim()
                post.description = post.description.trim()
                post.text = post.text.trim()

                if (post.id == null) {
                    post.id = 0
                }

                if (post.is_like == null) {
                    post.is_like = false
                }

                if (post.is_show_author == null) {
                    post.is_show_author = false
                }

                if (post.comment_count == null) {
                    post.comment_count = 0
                }

                if (post.description == null) {
                    post.description = ""
                }

                if (post.like_count == null) {
                    post.like_count = 0
                }

                if (post.text == null) {
                    post.text = ""
                }

                if (post.title == null) {
                    post.title = ""
                }

                if (post.type == null) {
                    post.type = 1
                }

                if (post.type == null) {
                    post.type = 1
                }
            }
        }

        /**
         * List version used by sendSync: replaces a null list with an empty one, drops posts
         * without an id, then trims and fills defaults on each remaining post like the single-post
         * version.
         */
        internal fun validate(posts: DataPosts?) {
            if (posts != null) {
                if (posts.posts == null) {
                    posts.posts = ArrayList()
                }

                // Later steps such as onMerge, the counter handler and new-id marking match posts
                // by id.
                posts.posts.removeAll { it.id == null }

                posts.posts.forEach { post ->
                    post.title = post.title.trim()
                    post.description = post.description.trim()
                    post.text = post.text.trim()

                    if (post.id == null) {
                        return
                    }

                    if (post.is_like == null) {
                        post.is_like = false
                    }

                    if (post.is_show_author == null) {
                        post.is_show_author = false
                    }

                    if (post.comment_count == null) {
                        post.comment_count = 0
                    }

                    if (post.description == null) {
                        post.description = ""
                    }

                    if (post.like_count == null) {
                        post.like_count = 0
                    }

                    if (post.text == null) {
                        post.text = ""
                    }

                    if (post.title == null) {
                        post.title = ""
                    }

                    if (post.type == null) {
                        post.type = 1
                    }

                    if (post.type == null) {
                        post.type = 1
                    }
                }
            }
        }

        /**
         * Получает Url запроса
         * @param communities Массив ЦА, по которому будет делаться выборка Постов
         */
        internal fun getPostsUrl(offset: Int,
                        limit: Int,
                        communities: ArrayList<Int>?,
                        query: String?,
                        categoryId: Int?,
                        onlyChecks: Boolean?,
                        dateFrom: String?,
                        sortBy: String?): String {
            // Comment loading is turned off and version v2 is requested on every URL; optional
            // parameters are appended only when non-null, and values are inserted as given.
            var param = "comment_limit=0&version=v2"
            if (communities != null && communities.size > 0) {

                // Example: communities [3, 7] give "comment_limit=0&version=v2&group=3,7"; an
                // empty or null list adds no group parameter.
                val comSB = StringBuilder("${param}&group=")
                val size = communities.size
                for (i in 0 until size) {
                    comSB.append(communities[i])
                    if (size != i + 1) {
                        comSB.append(",")
                    }
                }
                param = comSB.toString()
            }
            return "${CoreConst.Domain()}" +
                    "community/posts?${param}${if (query != null) "&q=${query}" else ""}${if (categoryId != null) "&category_id=${categoryId}" else ""}${if (onlyChecks != null) "&only_checks=${if (onlyChecks) 1 else 0}" else ""}${if (dateFrom != null) "&date_from=${dateFrom}" else ""}${if (sortBy != null) "&sort_by=${sortBy}" else ""}&offset=${offset}&limit=${limit}"
        }
    }

    /** Если <strike>"true"</strike>, посты дополняются и всё сохраняется новыми страницами */
    var customSaving = true
    // String key resolved through getStr for the placeholder row that getList shows when the cache
    // holds no posts.
    var strNoData = "no_data"

    init {

        // For each post with an id, stores its new_comments_count and new_likes_count as server
        // values of that post's counter keys, linked to the list-level key when the getter returns
        // one; only the first post without an id in a response is logged.
        addResultHandler {
            if(it.isOk) {
                val data = it.data
                if(data != null && data.posts != null) {
                    val commCounterKey = counterCommentsKeyGetter(it)
                    val commCountersKeys = if (commCounterKey == null) null else listOf(commCounterKey)

                    val likeCounterKey = counterLikesKeyGetter(it)
                    val likeCountersKeys = if (likeCounterKey == null) null else listOf(likeCounterKey)

                    var isNullIdLogged = false
                    data.posts.forEachIndexed { i, post ->
                        val id = post.id
                        if (id != null) {
                            counters.setCounterServerValue(ICountersHelper.getPostCommentsKey(id), post.new_comments_count, commCountersKeys)
                            counters.setCounterServerValue(ICountersHelper.getPostLikesKey(post.id), post.new_likes_count, likeCountersKeys)
                        } else if(!isNullIdLogged) {
                            Logger.send("ErrorPostId", post.toFullString(), "index=${i} count=${data.posts.size} ${name}")
                            isNullIdLogged = true
                        }
                    }
                }
            }
        }

        // Последний полученный ключ счётчика, проставляется в посты при поиске новых данных
        var counterKey: String? = null
        // The key getter records the latest key in counterKey, so the iterator can stamp it on
        // every post before handing it on; posts are identified by id and judged new by isNew.
        counters.setupNewDataFinder(this, { counterKeyGetter(it).also { key -> counterKey = key } }, { data, iterator ->
            data.posts?.forEach {
                it.counterKey = counterKey
                iterator(it)
            }
        }, { it.id }, { it.isNew })
    }

    protected override fun getCacheType(): Int {
        // Returns 1 when the request takes no domain arguments, otherwise 2.
        return if(domainArgsCount == 0) 1 else 2
    }

    // Copies the domain arguments and sets the force flag to false, e.g. domainArgsCount 1 and
    // args ("a") give ["a", false], which makes sendSync append from the cached size.
    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?>
            = Array(domainArgsCount + 1) { if (domainArgsCount == it) false else args.getOrNull(it) }

    /** Получить список */
    override fun getList(vararg args: Any?): ArrayList<Any?> {
        // Without cached data the list stays empty; with a cache holding no posts, it gets one
        // no-data item instead.
        val list = ArrayList<Any?>()
        getCacheData(*args)?.let { dt ->
            if (dt.posts != null && dt.posts.size > 0) {
                dt.posts.forEach { post -> list.add(post) }
            } else {
                list.add(DataItemNoDataFix(getStr(strNoData)))
            }
        }
        return list
    }

    // Same layout as getDownUpdateArgs but with the force flag true, so sendSync reloads from
    // offset 0.
    override fun getUpdateArgs(vararg args: Any?): Array<Any?>
            = Array(domainArgsCount + 1) { if (domainArgsCount == it) true else args.getOrNull(it) }

    override fun hasMore(vararg args: Any?): Boolean
            = hasMoreItems(*args)

    private fun hasMoreItems(vararg args: Any?): Boolean
            = getCacheData(*args)?.hasMore ?: false

    protected override fun isNeedSave(vararg args: Any?): Boolean
            = customSaving


    // Besides an HTTP success, raw codes 403 and 409 also count as success, matching the check in
    // sendSync.
    protected override fun isSuccess(r: Request.Response<DataPosts>?): Boolean {
        val cor = r?.data?.code_raw
        return (r != null && r.data?.isHttpOk == true || cor?.equals(403) == true || cor?.equals(409) == true)
    }

    //region NewPostFinder
    /** Названия ключей новых постов */
    protected fun setupNewPostFinder(key:String) {
        setupNewPostFinder { key }
    }

    /** Реализация получателя ключей новых постов */
    protected fun setupNewPostFinder(keyGetter: (response:Request.Response<DataPosts>) -> String?) {
    }
    //endregion

    /** Максимальный размер списка, будет усечён при сохранении */
    protected var limit = 15

    protected override fun setupStorage(storage: SettingHelper.Storage<DataPosts>, vararg args: Any?) {
        super.setupStorage(storage, *args)
        // When more than limit posts are about to be saved, a copy with the first limit posts and
        // hasMore true is saved instead, e.g. 40 posts with limit 15 save 15; if building the copy
        // throws, the full data is saved.
        storage.beforeSaveFunc = SettingHelper.SaveInterceptor { items ->
            var ret = items
            if(ret.posts.size > limit) {
                try {
                    ret = DataPosts().apply {
                        hasMore = true
                        posts = ArrayList<DataPost>().apply { addAll(items.posts.take(limit)) }
                    }
                }catch (e:Exception) {
                    e.printStackTrace()
                }
            }
            ret
        }
    }

    protected override fun onMerge(oldData: DataPosts, r: Request.Response<DataPosts>): DataPosts {
        // Append branch, for a force flag of false: new posts replace old ones that share their
        // ids, and the page is added at the end.
        if(r.args.getOrNull(domainArgsCount) as? Boolean == false) {
            val dataNew = r.data

            if(dataNew.posts.size > 0) {
                // Walks the new page from its start and removes old posts with the same id,
                // stopping at the first id not in the old list. Example: old [1,2,3] and new [3,4]
                // remove 3 and stop at 4, leaving [1,2] and then [1,2,3,4] after addAll. Past the
                // end of the page the id is null, which ends the loop since posts without an id
                // were dropped.
                var i = 0
                while (true) {
                    val id = dataNew.posts.getOrNull(i++)?.id
                    oldData.posts.find { it.id == id }
                    ?.let { post ->
                        oldData.posts.remove(post)
                    } ?: break
                }
                oldData.posts.addAll(dataNew.posts)
            }
            // A full page means more posts may follow.
            oldData.hasMore = dataNew.posts.size == limit
            return oldData
        }

        try {
            val newData = r.data
            if (newData.posts != null && newData.posts.size > 0) {
                // Refresh branch: when the new page starts with the same post and the cache is
                // longer, the cache is kept and its head is refreshed in place. Example: 30 cached
                // posts and a 15-post page whose ids match the first 15 return the 30-post cache
                // with those 15 replaced, keeping its deeper pages and hasMore.
                if (oldData.posts != null && oldData.posts.size > 0
                            && r.data.posts[0].id == oldData.posts[0].id
                            && oldData.posts.size > r.data.posts.size
                ) {
                    var isMismatch = false
                    for (i in 0 until r.data.posts.size) {
                        val post = r.data.posts[i]
                        if (post.id != oldData.posts[i].id) {
                            isMismatch = true
                            break
                        }
                        oldData.posts.removeAt(i)
                        oldData.posts.add(i, post)
                    }
                    if (!isMismatch) {
                        return oldData
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Otherwise the new page replaces the cache, with hasMore true only for a full page.
        return r.data.apply { hasMore = posts.size == limit }
    }

    override fun validateData(data: DataPosts) {
    }

    @Throws(InterruptedException::class)
    protected override fun sendSync(vararg args: Any?): DataPosts? {
        // A missing force flag counts as true; without force the offset is the cached post count,
        // e.g. 30 cached posts request offset 30.
        val force = args.getOrNull(domainArgsCount) as? Boolean ?: true
        val offset = if(force) 0 else getCacheData(*args)?.posts?.size ?: 0
        // The response body is placed as the value of a posts field so it parses into DataPosts.
        val res = RequestUtil.Load(javaClass.simpleName,
                DataPosts::class.java,
                getUrl(offset, limit, *args),
                EMethod.Get, null, true,
                { responce: String ->
                    "{ \"posts\":${responce}}"
                },
                null,
                Core.token.get(),
                true)

        if(!res.isHttpOk) {

            // Keeps the server's error message on the result when the HTTP status is not OK.
            res.savedErrorMessage = ResponceUtil.GetError(res)
        }

        validate(res)

        var isSuccess = res.isHttpOk
        when(res.code_raw) {
            403 -> isSuccess = true
            409 -> isSuccess = true
        }


        // Only a fresh load sets hasMore here; appended pages get it in onMerge.
        if(force && isSuccess) {
            res.hasMore = res.posts.size == limit
        }

        //Маркер новых данных
        if (force && args[0] == null && isSuccess && hasCache(*args)) {

            val oldPosts      = res.posts
            val cachePosts    = getCacheData(*args)?.posts ?: ArrayList()
            val findNewIdList = ArrayList<Int>().apply {
                oldPosts.forEach { oldPost ->
                    var isFindNew = false
                    for(cacheItem in cachePosts) {
                        if(oldPost.id == cacheItem.id) {
                            isFindNew = true
                            break
                        }
                    }
                    if(!isFindNew) {
                        add(oldPost.id)
                    }
                }
            }

            if(findNewIdList.size > 0)
                CheckNewDataHelper.markAsNew(1, findNewIdList)
        }

        return res
    }

    // Subclasses build the request URL from the page offset, the page size limit and the request
    // arguments.
    abstract fun getUrl(offset:Int, limit:Int, vararg args: Any?):String
}
