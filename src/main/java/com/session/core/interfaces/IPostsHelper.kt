/*
 * Declares the post edit screen, post item view registration and removal of a user's post from a
 * list view. It also declares typed post requests, a community settings request and a bitmap built
 * from a dynamic result.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.session.core.api.RequestDynamic
import com.session.core.data.DataPosts
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

interface IPostsHelper {

    /**
     * communityId defaults to null, so callers may omit it.
     */
    fun createPostsEditScreen(
        context: Context,
        type: Int,
        communityId: Int? = null
    ): View

    fun registerPostItemView()

    fun removePostsByUser(postId: Int, list: View)

    fun getCheckBitmap(item: DataResultDynamic): Bitmap

    val postsByUser: Request<DataPosts>

    val postsByInterval: Request<DataPosts>

    val communitySettingsRequest: RequestDynamic

    fun requestPosts()

    companion object {
        // Fixed community ids; because they are const, they are inlined at compile time.
        const val communityMyFeedId = 27
        const val communityReceiptsId = 43
    }
}
