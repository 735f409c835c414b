/*
 * Feeds posts into the calendar for a date range. requestData starts an async postsByInterval
 * request for the two date strings. getData later reads the cached result for the same arguments,
 * so it returns null until that data is cached. Each post is wrapped with opener, which navigates
 * to "/post/<id>". getIcons adds a create-post button only for users allowed to write posts.
 */
package com.session.posts

import androidx.annotation.Keep
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.DataItemCalendarPlugin
import com.session.core.interfaces.ICalendarPlugin
import com.session.core.runUrl
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.RoleHelper
import com.session.posts.api.PostsApi
import com.session.posts.ui.edit.UIScreenCreatePost
import com.garraria.RealSizes
import kotlinx.coroutines.Job

@Keep
class PostCalendarPlugin:ICalendarPlugin {

    override fun requestData(date1: String, date2: String): Job {
        return PostsApi.postsByInterval.sendAsync(*PostsApi.postsByInterval.Args(date1,date2))
    }



    override fun getIcons(screen: BaseScreen): List<DataShellIcon>? {
        return  if (RoleHelper.canWritePost()) {
            mutableListOf(DataShellIcon("ic_create_post_svg") { view ->
                UIScreenCreatePost(view.context, 3, null).toContent()
            }.also { it.iconSize = RealSizes.d25 })
        }else null
    }

    private val opener:(UINavShell,Any)->Unit = {ui,data->
        val item = (data as? DataPost)
        if (item != null){
            // A post without an id opens nothing.
            item.id?.toInt()?.let { "/post/$it".runUrl(ui) }
        }
    }

    override fun getData(date1: String, date2: String): List<DataItemCalendarPlugin>? {
        val data = PostsApi.postsByInterval.getCacheData(*PostsApi.postsByInterval.Args(date1, date2))
                as? DataPosts ?: return null
        // An empty list is returned when the cache holds DataPosts but its posts list is null.
        return ArrayList<DataItemCalendarPlugin>().also {
            data.posts?.forEach { post->
                post.feedType = DataPost.FeedType.MyFeed
                it.add(DataItemCalendarPlugin(post,post,opener))
            }
        }
    }
}
