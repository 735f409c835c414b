/*
 * Exposes locally held chat comments, with a membership test and deletion.
 */
package com.session.core.interfaces

import com.session.core.data.DataPostComment

interface IChatMessageProvider {

    val localComments: List<DataPostComment>

    fun isLocalComment(comment: DataPostComment): Boolean

    fun performDeleteLocalComment(comment: DataPostComment)

}
