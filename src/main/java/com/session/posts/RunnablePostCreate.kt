/*
 * Opens the post creation screen in the running shell, if there is one, using type 1 when type is
 * null.
 */
package com.session.posts

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.posts.ui.edit.UIScreenCreatePost

@Keep
class RunnablePostCreate(val type: Int?): Runnable {
    override fun run() {
        Urls.runnedShell?.let {
            it.addContent(UIScreenCreatePost(Urls.runnedShell!!.context, type ?: 1))
        }
    }
}
