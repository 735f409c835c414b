/*
 * Once attached to a screen, repeatedly builds a comment with fixed text and user fields for the
 * screen's post and sends it through PostsApi.commentAdd, both with SendWithResult and with
 * SendData. The task starts on attach with its own timeout and stops on detach.
 */
package com.session.posts.ui

import com.session.core.components.IComponentScreen
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.ui.shell.nav.IScreen
import com.session.posts.api.PostsApi
import com.garraria.RepeatingTask
import com.garraria.TimeUtils

class ComponentPostTest : IComponentScreen() {
    override fun onAttachScreen(screen: IScreen) {
        super.onAttachScreen(screen)

        // Screens other than UIScreenPost leave postId at 0, and comments are then sent for post
        // 0.
        postId = (screen as? UIScreenPost)?.postId ?: 0
        this.service.start(this.service.getTimeout())
    }

    override fun onDetachScreen() {
        super.onDetachScreen()
        service.stop()
    }

    private var postId = 0

    /**
     * Each run builds a new comment with id 0 and the current time; parent is never set, so its
     * default is what gets passed on.
     */
    private var service = object : RepeatingTask() {
        override fun process() {
            val comment = DataPostComment()
            comment.id = 0
            comment.post_id = postId
            comment.comment = "fake"
            val user = DataPostUser()
            comment.user = user
            user.name = "Костя"
            user.surname = "Дзю"
            user.id = 123151235
            comment.created = TimeUtils.getNow()
            comment.user.photo = null
            PostsApi.commentAdd.SendWithResult(
                comment,
                null,
                postId,
                comment.comment,
                comment.parent
            )
            PostsApi.commentAdd.SendData(postId, comment.comment, comment.parent, comment)
        }

        override fun getTimeout(): Int {
            return 10000
        }
    }
}
