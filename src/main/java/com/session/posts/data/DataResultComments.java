/*
 * Comment list response read from comment_list, deleted_list and request_date: the comments, ids
 * of removed comments and the request time.
 */
package com.session.posts.data;

import com.session.core.data.DataCommentList;
import com.session.core.data.DataPostComment;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataResultComments extends DataCommentList {
    /**
     * The serial version is a hash of a fixed string; changing that string makes earlier
     * serialized instances unreadable.
     */
    static final long serialVersionUID = StringHash.Get("DataResultComments_v2");
    @ParserUtils.Data(notnull = true, name = "comment_list")
    public ArrayList<DataPostComment> comment;
    /**
     * Unlike the other two fields this is not marked notnull, so it can be null.
     */
    @ParserUtils.Data(name = "deleted_list")
    public ArrayList<DataCommentsId> deletedIdList;
    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ", notnull = true, name = "request_date")
    public Date requestDate;

    /**
     * One deleted comment per instance, carrying only its id.
     */
    public static class DataCommentsId implements Serializable {
        @ParserUtils.Data(notnull = true)
        public Integer id;
    }
}
