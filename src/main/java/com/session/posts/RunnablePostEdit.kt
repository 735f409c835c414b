/*
 * Opens the post creation screen for the given post id in the running shell, passing 0 where
 * RunnablePostCreate passes its type.
 */
package com.session.posts

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.posts.ui.edit.UIScreenCreatePost

@Keep
class RunnablePostEdit(val postId: Int): Runnable {
    override fun run() {
        Urls.runnedShell?.let {
            it.addContent(UIScreenCreatePost(
                Urls.runnedShell!!.context,
                0,
                postId))
        }
    }
}
