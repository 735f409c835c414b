/*
 * Plugs the posts module into the host app. When loaded, onLoad publishes this object as the
 * IPostsHelper, maps URL patterns to screen and runnable class names, refreshes the feed on post
 * notifications and registers plugin class names for calendar, chat, search and other hooks.
 * Navigation then goes through searchUrlOpen, which turns a URL into a screen pushed onto the nav
 * shell. The other helper members hand out PostsApi requests, build the post editor and remove a
 * user's posts from the cached lists of open post screens.
 */
package com.session.posts

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.annotation.Keep
import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.api.RequestDynamic
import com.session.core.components.ICoreModuleLoader
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.getIntArg0
import com.session.core.interfaces.DataItemPostSmall
import com.session.core.interfaces.DataItemPostSmallVideo
import com.session.core.interfaces.IPostsHelper
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.INavShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.ViewHelper
import com.session.helpers.ICOHelper
import com.session.posts.api.PostsApi
import com.session.posts.search.UIScreenPostsSearch
import com.session.posts.ui.BaseUIScreenPosts
import com.session.posts.ui.UIItemPost
import com.session.posts.ui.UIItemPostSmall
import com.session.posts.ui.UIItemPostSmallVideo
import com.session.posts.ui.UIScreenPosts
import com.session.posts.ui.UIScreenPostsByCompany
import com.session.posts.ui.UIScreenPostsByUser
import com.session.posts.ui.UIScreenPostsPopularChecks
import com.session.posts.ui.community.UIScreenCommunities
import com.session.posts.ui.community.UIScreenCommunitiesSearch
import com.session.posts.ui.community.UIScreenCommunitiesSettings
import com.session.posts.ui.community.UIScreenCommunity
import com.session.posts.ui.edit.UIScreenCreatePost
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

@Keep
class ModuleLoader : ICoreModuleLoader(), IPostsHelper {
    override fun getName(): String = "Posts"

    /**
     * Guards registerPostItemView so the three ListVisualizer registrations run once per loader
     * instance; later calls do nothing.
     */
    private var isPostItemRegistered:Boolean = false

    override fun registerPostItemView() {
        if (!isPostItemRegistered){
            isPostItemRegistered = true
            ListVisualizer.Register(DataPost::class.java){context-> UIItemPost(context)}
            ListVisualizer.Register(DataItemPostSmall::class.java){ context -> UIItemPostSmall(context) }
            ListVisualizer.Register(DataItemPostSmallVideo::class.java){ context ->UIItemPostSmallVideo(context) }
        }
    }


    override fun onLoad() {
        super.onLoad()
        // Registers this instance under the fully qualified IPostsHelper name, the same name the
        // class implements.
        Helpers.register("com.session.core.interfaces.IPostsHelper",this)
        Urls.registerUrl("/communities","com.session.posts.ui.community.UIScreenCommunities")
        Urls.registerUrl("/communities/search","com.session.posts.ui.community.UIScreenCommunitiesSearch")
        Urls.registerUrl("/communities/settings","com.session.posts.ui.community.UIScreenCommunitiesSettings")
        Urls.registerUrl("/community/add","com.session.posts.ui.community.UIScreenCommunityEdit")
        // The add and edit routes share one screen class; only the edit form carries a numeric id.
        Urls.registerUrl("/community/edit/%d","com.session.posts.ui.community.UIScreenCommunityEdit")
        Urls.registerUrl("/post/%d","com.session.posts.ui.UIScreenPost")
        Urls.registerUrl("/community/%d","com.session.posts.ui.community.UIScreenCommunity")
        Urls.registerUrl("/post/%d/%d","com.session.posts.ui.UIScreenPost")
        Urls.registerUrl("/post/%d/likes","com.session.posts.ui.UIScreenLikes")
        // The add and edit routes point at runnable classes rather than screens.
        Urls.registerUrl("/post/add", "com.session.posts.RunnablePostCreate")
        Urls.registerUrl("/post/add/%d", "com.session.posts.RunnablePostCreate")
        Urls.registerUrl("/post/edit/%d", "com.session.posts.RunnablePostEdit")
        // The plain, checks and nochecks user routes all resolve to UIScreenPostsByUser.
        Urls.registerUrl("/posts/user/%d", "com.session.posts.ui.UIScreenPostsByUser")
        Urls.registerUrl("/posts/user/%d/checks", "com.session.posts.ui.UIScreenPostsByUser")
        Urls.registerUrl("/posts/user/%d/nochecks", "com.session.posts.ui.UIScreenPostsByUser")
        Urls.registerUrl("/posts/company/%d", "com.session.posts.ui.UIScreenPostsByCompany")
        Urls.registerUrl("/posts/popular_checks", "com.session.posts.ui.UIScreenPostsPopularChecks")
        Urls.registerUrl("/posts/search","com.session.posts.search.UIScreenPostsSearch")
        Urls.registerUrl("https://posts.example/community/post/%d","com.session.posts.ui.UIScreenPost")
        // The www form of the web link is rewritten to the in-app "/post/%d" route, while the form
        // without www maps straight to UIScreenPost.
        Urls.registerUrlToInApp("https://www.posts.example/community/post/%d","/post/%d")
        // Refresh the feed when a post-related notification arrives
        Notifications.registerOnReceived { s ->
            if (s.startsWith("/post")){
                // The match is a plain prefix test, so both "/post/5" and "/posts/user/5" trigger
                // the same refresh that requestPosts sends.
                requestPosts()
            }
        }
        Helpers.registerPlugin("com.session.core.interfaces.IMySessiaPlugin", "com.session.posts.PostsMySessiaPlugin")
        Helpers.registerPlugin("com.session.core.interfaces.IChatMessagePlugin", "com.session.posts.PostMessagingPlugin")
        Helpers.registerPlugin("com.session.core.interfaces.ICalendarPlugin","com.session.posts.PostCalendarPlugin")
        Helpers.registerPlugin("com.session.core.interfaces.ISearchPlugin","com.session.posts.search.PostsSearchPlugin")
        // Two different search plugins are registered under the same ISearchPlugin interface name.
        Helpers.registerPlugin("com.session.core.interfaces.ISearchPlugin","com.session.posts.ui.community.CommunitiesSearchPlugin")
    }

    /**
     * A computed getter, so each read returns whatever PostsApi.postsByInterval holds at that
     * moment.
     */
    override val postsByInterval: Request<DataPosts> get() {
        return PostsApi.postsByInterval
    }
    override fun removePostsByUser(userId: Int, view: View) {
        // Returns without changes when ViewHelper.SearchChild finds no UINavShell.
        val shell = ViewHelper.SearchChild(UINavShell::class.java) as? UINavShell ?: return
        var currentPosts:BaseUIScreenPosts? = null
        (shell.currentContent as? BaseUIScreenPosts).let {
            currentPosts = it
        }
        val listShell = ArrayList<BaseUIScreenPosts>()
        // Collects every posts screen in the shell's stack, then adds the visible content when it
        // is also a posts screen.
        listShell.addAll(shell.searchInStack(BaseUIScreenPosts::class.java))
        if (currentPosts != null){
            listShell.add(currentPosts!!)
        }
        listShell.forEach { j ->
            val request = j.request
            val args = j.args
            // Screens whose request has no cached DataPosts for their own args are skipped.
            val cacheData = request.getCacheData(*args) as? DataPosts ?: return@forEach
            // Only posts whose user id equals userId are dropped; posts with a null user are kept.
            // For userId 7 and posts by users 7, 3 and null, one post is removed and two stay.
            cacheData.posts.removeAll { postN->postN.user?.id == userId}
            // Reloading the adapter lets the list show the pruned cache without a new request.
            j.listView.reloadAdapter()
        }
    }
    override val postsByUser: Request<DataPosts> get() {
        return PostsApi.postsByUser
    }

    override fun createPostsEditScreen(context: Context, request: Int, communityId: Int?): View {
        return UIScreenCreatePost(context,request,communityId)
    }

    override val communitySettingsRequest: RequestDynamic get() {
        return api.communitiesApi.communitySettings
    }

    override fun requestPosts() {
        // Sends the main posts request with argsPosts built from three nulls; the notification
        // listener in onLoad also ends up here.
        PostsApi.posts.Send(*PostsApi.argsPosts(null, null, null))
    }

    override fun searchUrlOpen(url: String, shell: INavShell):Boolean {
        // Fixed URLs are matched exactly first; anything else falls through to the pattern checks
        // below.
        when (url){
            "/posts","/post"->{
                shell.addContent(UIScreenPosts(shell.context))
                return true
            }
            "/posts/search"->{
                shell.addContent(UIScreenPostsSearch(shell.context))
                return true
            }
            "/posts/checks"->{
                // The third argument selects the checks view (true) or the nochecks view (false);
                // "/posts" passes nothing.
                shell.addContent(UIScreenPosts(shell.context,null,true))
                return true
            }
            "/posts/nochecks"->{
                shell.addContent(UIScreenPosts(shell.context,null,false))
                return true
            }
            "/posts/popular_checks"->{
                shell.addContent(UIScreenPostsPopularChecks(shell.context))
                return true
            }
            "/communities"->{
                shell.addContent(UIScreenCommunities(shell.context))
                return true
            }
            "/communities/search"->{
                shell.addContent(UIScreenCommunitiesSearch(shell.context))
                return true
            }
            "/communities/settings"->{
                shell.addContent(UIScreenCommunitiesSettings(shell.context))
                return true
            }
        }
        // Patterns are tried in this order and the first non-null args wins. "/community/42"
        // matches here and opens UIScreenCommunity with the id taken from args.
        var args = Urls.getArgsByUrlAndPattern(url,"/community/%d")
        if (args != null){
            shell.addContent(UIScreenCommunity(shell.context,args.getIntArg0()))
            return true
        }
        args = Urls.getArgsByUrlAndPattern(url,"/posts/%d")
        if (args != null){
            shell.addContent(UIScreenPosts(shell.context, args.getIntArg0()))
            return true
        }
        args = Urls.getArgsByUrlAndPattern(url,"/posts/%d/checks")
        if (args != null){
            shell.addContent(UIScreenPosts(shell.context, args.getIntArg0(), true))
            return true
        }
        args = Urls.getArgsByUrlAndPattern(url,"/posts/%d/nochecks")
        if (args != null){
            shell.addContent(UIScreenPosts(shell.context, args.getIntArg0(), false))
            return true
        }
        args = Urls.getArgsByUrlAndPattern(url,"/posts/user/%d")
        if (args != null){
            // The plain user route passes null, while the checks and nochecks routes pass true and
            // false.
            shell.addContent(UIScreenPostsByUser(shell.context, args.getIntArg0(), null))
            return true
        }
        args = Urls.getArgsByUrlAndPattern(url,"/posts/user/%d/checks")
        if (args != null){
            shell.addContent(UIScreenPostsByUser(shell.context, args.getIntArg0(), true))
            return true
        }
        args = Urls.getArgsByUrlAndPattern(url,"/posts/user/%d/nochecks")
        if (args != null){
            shell.addContent(UIScreenPostsByUser(shell.context, args.getIntArg0(), false))
            return true
        }
        args = Urls.getArgsByUrlAndPattern(url,"/posts/company/%d")
        if (args != null){
            shell.addContent(UIScreenPostsByCompany(shell.context, args.getIntArg0()))
            return true
        }
        // False tells the caller that none of the known posts URLs matched.
        return false
    }

    override fun getCheckBitmap(order: DataResultDynamic): Bitmap {
        return ICOHelper.getCheckBitmap(order)
    }


}
