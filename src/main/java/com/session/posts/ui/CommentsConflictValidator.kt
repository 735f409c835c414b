/*
 * Checks cached comments for a post against an expected count and forces a reload when the cache
 * falls short.
 */
package com.session.posts.ui

import com.session.posts.api.RequestComments

internal class CommentsConflictValidator(private val screen: UIScreenPost) {

    private var commentsCountValidator: Int? = null

    /**
     * The expected count is cleared on each call, so it is checked once; expected 12 with 10
     * cached returns true.
     */
    fun hasConflict(): Boolean {
        val data = RequestComments.getCacheData(screen.postId)
        val validator = commentsCountValidator
        val size = data.comment.size
        commentsCountValidator = null
        if (validator != null && size < validator) {
            // реквестнуть обновление
            data.requestDate = null
            screen.listView.requestUpdate()
            return true
        }
        return false
    }

    fun hasNextValue() = commentsCountValidator != null

    fun setNextValidation(value: Int?) {
        commentsCountValidator = value
    }
}
