/*
 * Holds one shared instance of each post, comment, community and like request, each created on
 * first access. It also builds argument bundles for post lists and prepares community lists for
 * display.
 */
package com.session.posts.api

import com.session.core.AppConst
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.utils.RoleHelper
import com.garraria.updater.DataResultDynamic

object PostsApi{
    fun argsPosts(offset: Int?, limit: Int?, sort: Boolean? = null, search: String? = null, label: String? = null) = Args(offset, limit, sort, search, label)

    /**
     * Mutates the given list in place. Every dynamic item gets the GridPadding1 offset, and
     * non-dynamic items are left untouched.
     */
    fun assembleCommunityList(list: MutableList<Any>)
    {
        for (item in list) {

            if(item is DataResultDynamic.DataItemDynamic)
            {
                item.itemOffset = AppConst.GridPadding1
            }
        }

        val userRole = RoleHelper.isEditorRole()
        // Only users in an editor role get an extra "add community" tile, with id -1, appended at
        // the end of the list.
        if(userRole)
        {
            val addItem = DataResultDynamic.DataItemDynamic()
            addItem.id = -1
            addItem.subtype = "UIScreenCommunitiesSubtypeCommunityAdd"
            addItem.itemOffset = AppConst.GridPadding1
            list.add(addItem)
        }
    }

    //Posts
    val posts: RequestPosts by lazy {RequestPosts()}
    val postsWithQuery: RequestPostsWithQuery by lazy {RequestPostsWithQuery()}
    val postsByUser: RequestPostsByUser by lazy {RequestPostsByUser()}
    val postsByCompany: RequestPostsByCompany by lazy {RequestPostsByCompany()}
    val postsPopularChecks: RequestPostsPopularChecks by lazy { RequestPostsPopularChecks() }
    private val postsModerateReceipts: RequestPostsModerateReceipts by lazy { RequestPostsModerateReceipts() }


    val post: RequestPost by lazy {RequestPost()}
    val postsByInterval: RequestPostsByInterval by lazy {RequestPostsByInterval()}

    val commentAdd: RequestCommentAdd by lazy {RequestCommentAdd()}
    val commentDelete: RequestCommentDelete by lazy {RequestCommentDelete()}

    //Communities
    val communities: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestCommunities", url = "community/settings?subscribe=true")
    }
    val communitiesCanPublish: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestCommunitiesCanPublish", url = "community/settings?can_publish=true")
    }

    //Likes
    val requestLike: SimpleRequestDynamic by lazy {
        // LikeResultListener reads the first argument of this request as the post id whose cached
        // like state it updates.
        SimpleRequestDynamic("RequestLike", "community/like/%0", listColbaser = LikeResultListener())
    }




}
