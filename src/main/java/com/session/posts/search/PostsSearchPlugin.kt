/*
 * Supplies the fixed sort order, the title from the user_profile_posts string, an icon name and a
 * search path for posts search; @Keep stops shrinking from removing or renaming the class.
 */
package com.session.posts.search

import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class PostsSearchPlugin: ISearchPlugin {
    override val sort: Int get() = ISearchPlugin.PostSort
    override val title: String get() = getStr("user_profile_posts")
    override val icon: String get() = "ic_search_posts_svg"
    override val url: String get() = "/posts/search"
}
