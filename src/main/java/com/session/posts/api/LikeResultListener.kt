/*
 * Applies a like response to the cached post, so that its like flag and count match the server's
 * result.
 */
package com.session.posts.api

import com.session.core.api.IListColbaser
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

internal class LikeResultListener: IListColbaser(){

    override fun onSuccess(result: Request.Response<DataResultDynamic>) {
        val data = result.data
        val args = result.args
        // The first request argument must be an Int post id; with any other value, nothing is
        // updated.
        val postId = args.getOrNull(0) as? Int
        postId?.let{
            data.setInteger(it, "post_id")
            // Only a post already in the post request's cache is changed, and it is changed in
            // place. A missing "is_like" field gives false and a missing "like_count" gives 0.
            val post = PostsApi.post.getCacheData(it)
            post?.let {
                it.is_like = data.getBoolean(false, "is_like")
                it.like_count = data.getInteger(0, "like_count")
            }
        }



    }

}
