/*
 * Video variant of the small post item whose file is non-null and whose id is hashed under its own
 * prefix.
 */
package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.garraria.ArgumentHasher

class DataItemPostSmallVideo(post: DataPost, val videoFile: DataPosts.DataPostFile): DataItemPostSmall(post, videoFile) {

    override fun getId(): Int {
        return ArgumentHasher.Get("DataItemPostSmallVideo", postId)
    }

}
