/*
 * Fetches moderation posts addressed by a receipt id and a second id, paging by offset and limit.
 */
package com.session.posts.api

import com.session.core.CoreConst
import com.session.core.data.DataPosts

class RequestPostsModerateReceipts: BaseRequestPosts("RequestPostsModerateReceipts_v2") {

    init {
        customSaving = false
    }

    override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
        // Both ids must be Int, or the casts throw before any URL is built.
        val receiptId = args[0] as Int
        val id = args[1] as Int
        return "${CoreConst.Domain()}community/check-moderation/$receiptId/$id?comment_limit=0&version=v2&offset=$offset&limit=$limit"
    }

    override fun getDomainArgsCount(): Int {
        return 2
    }

    // A 403 from moderation is treated as an empty, finished result
    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataPosts? {
        val result = super.sendSync(*args)
        // Setting the code to 200 and clearing hasMore makes the result read as a success with no
        // further pages.
        if(result?.code_raw == 403) {
            result.code_raw = 200
            result.hasMore = false
        }
        return result
    }
}
