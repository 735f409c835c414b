/*
 * Deletes or restores a comment, with the choice made by args[1].
 */
package com.session.posts.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

class RequestCommentDelete: RequestDynamic(){

    override fun getUrl(vararg args: Any?): String {
        val commentId = args[0]
        val needDelete = args[1] as Boolean

        // Comment id 5 with delete true and ban true gives "…community/comment/5?addban=1" sent as
        // DELETE. With delete false the URL is "…community/comment/5/restore", sent as POST, and
        // args[2] is never read.
        return if(needDelete)
        {
            val addBan = args[2] as Boolean
            val addBanStr = if(addBan) {"?addban=1"} else {""}
            "${CoreConst.Domain()}community/comment/${commentId}${addBanStr}"
        }
        else{
            "${CoreConst.Domain()}community/comment/${commentId}/restore"
        }
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return if (args[1] as Boolean) EMethod.Delete else EMethod.Post
    }

    override fun getContainer(vararg args: Any?): Any? {
        // No request body is sent.
        return null
    }

}
