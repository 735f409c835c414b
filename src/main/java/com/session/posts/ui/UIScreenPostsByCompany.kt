/*
 * Shows one company's posts through BaseUIScreenPosts with PostsApi.postsByCompany and the company
 * id as the only argument. isMy is fixed at construction from the cached profile. It then picks
 * the empty-state background, the flag passed to the no-posts item and whether the create-post
 * icon appears.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.api.requestProfile
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.utils.RoleHelper
import com.session.posts.api.PostsApi
import com.session.posts.ui.edit.UIScreenCreatePost
import com.garraria.RealSizes
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class UIScreenPostsByCompany(context: Context, private val companyId: Int) :
    BaseUIScreenPosts(
        context,
        PostsApi.postsByCompany,
        Args(companyId),
        DataPost.FeedType.Other
    ) {

    /**
     * False when no profile is cached, since an Int compared with null is never equal.
     */
    private val isMy = companyId == requestProfile.cacheData?.company_id

    init {

        emptyBgResource = if (isMy) "my_feed_no_posts_bottom_bg" else "feed_no_posts_bottom_bg"

    }

    private var is409state = false

    /**
     * Codes of 400 and above show the base error item; lower codes show the no-posts item for this
     * company.
     */
    override fun addNoDataItem(items: ArrayList<Any>, posts: DataPosts) {
        is409state = false
        when (posts.code_raw) {
            in 400..Int.MAX_VALUE -> super.addNoDataItem(items, posts)
            else -> items.add(createDataItemNoPostsByUser(isMy))
        }
    }


    /**
     * The create-post icon needs both ownership of the company and RoleHelper's write permission.
     */
    override fun getIcons(): ArrayList<DataShellIcon> =
        ArrayList<DataShellIcon>().also { icons ->
            if (isMy && RoleHelper.canWritePost()) icons.add(
                DataShellIcon("ic_create_post_svg") {
                    toContent(UIScreenCreatePost(context, 1))
                }.apply { iconSize = RealSizes.d25 }
            )
        }

    /**
     * For example, companyId 12 gives "/posts/company/12".
     */
    override fun getInAppUrl(): String = "/posts/company/$companyId"


    override fun getTitle(): CharSequence = getStr("user_profile_posts")

}
