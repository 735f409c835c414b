/*
 * Posts a new comment on a post and parses the reply into a DataPostComment. Arguments are
 * positional: post id, comment text, parent id, and a local comment that only the test path reads.
 */
package com.session.posts.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataPostComment
import com.session.core.extensions.json
import com.garraria.TimeUtils
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestCommentAdd: Request<DataPostComment>(DataPostComment::class.java, "CommentAdd"){

    companion object{

        fun Args(postId: Int, comment: String, parent: Int?) = Request.Args(postId, comment, parent)
        internal fun CommentAdd() = CoreConst.Domain()+"community/comment/add"
        /**
         * Every result from the test path is appended here.
         */
        var fakes = ArrayList<DataPostComment>()
    }


    /**
     * The local comment goes in as the fourth argument, which sendTestSync reads at index 3.
     */
    fun SendData(postId: Int?, comment: String, parent: Int?, local: DataPostComment): Int?{
            return  Send(postId, comment, parent, local)
    }

    /**
     * Success is judged by the HTTP status held in the parsed comment, not by the response as a
     * whole.
     */
    override fun isSuccess(result: Response<DataPostComment>) = result.data.isHttpOk()

    /**
     * Returns false for any arguments.
     */
    public override fun isTest(vararg args: Any?) = false

    override fun sendSync(vararg args: Any?): DataPostComment? {
            val url = RequestCommentAdd.CommentAdd()
            // The body nests post, comment and parent under a "comment" object. Arguments after
            // index 2, including the local comment, are not sent.
            val json = json()
                .obj("comment")
                .set("post", args.getOrNull(0))
                .set("comment", args.getOrNull(1))
                .set("parent", args.getOrNull(2))

            // The current token from Core is passed with the request.
            return RequestUtil.Load(
                RequestCommentAdd::class.java.simpleName,
                DataPostComment::class.java,
                url,
                EMethod.Post,
                json,
                false,
                null,
                null,
                Core.token.get() as String?,
                true
            )
    }

    /**
     * Simulates the server reply. It waits 2 seconds, then picks a random id from 0 to 10000. That
     * same id is written to the local comment, so the local and returned comments share one id.
     */
    override fun sendTestSync(vararg args: Any?): DataPostComment? {
        val result = DataPostComment()
        sleep(2000)
        result.post_id = args[0] as Int
        result.localComment = get(3, *args) as DataPostComment?
        result.id = Math.round(Math.random()*10000).toInt()
        result.localComment.id = result.id
        result.user = result.localComment.user
        result.comment = result.localComment.comment
        result.commentSpanned = result.localComment.commentSpanned
        result.isSimple = result.localComment.isSimple
        result.created = TimeUtils.getNow()
        result.parent = result.localComment.parent
        fakes.add(result)
        return result

    }
}
