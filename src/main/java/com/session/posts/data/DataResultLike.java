/*
 * Result of a like request: whether the post is now liked, its like count, and optionally the post
 * id.
 */
package com.session.posts.data;

import com.garraria.parser.ParserUtils;

import java.io.Serializable;

public class DataResultLike implements Serializable {
    @ParserUtils.Data(notnull = true)
    public Boolean is_like;
    @ParserUtils.Data(notnull = true)
    public Integer like_count;
    @ParserUtils.Data
    public Integer post_id;

    @Override
    public String toString() {
        // Prints just the flag and count, e.g. true 5.
        return is_like + " " + like_count;
    }
}
