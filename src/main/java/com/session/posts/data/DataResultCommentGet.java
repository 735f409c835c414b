/*
 * Response data carrying a list of post comments that the parser requires to be present.
 */
package com.session.posts.data;

import com.session.core.data.DataPostComment;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;

import java.util.ArrayList;

public class DataResultCommentGet extends ResponceData {
    @ParserUtils.Data(notnull = true)
    public ArrayList<DataPostComment> comment;
}
