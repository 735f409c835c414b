/*
 * Models one comment under a post, shown by UIItemComment, and combines parsed server fields with
 * client-side state such as level, isSimple, isLast and action buttons. Identity comes from
 * randomId rather than the server id. getModifyId hashes the server fields together with that
 * local state, so a layout change such as a new level also changes it. compareTo orders comments
 * by creation time and falls back to ids, and getCommentText prefers a locally replaced text over
 * the server text.
 */
package com.session.core.data;

import android.graphics.Rect;
import android.text.SpannableStringBuilder;

import androidx.annotation.Keep;

import com.session.core.extensions.StaticLayoutWrapper;
import com.session.core.ui.UIItemComment;
import com.session.core.utils.DateFormats;
import com.session.core.utils.ResponceUtilKt;
import com.garraria.ArgumentHasher;
import com.garraria.Logger;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@Keep
@ListVisualizer.RegisteredView(view = UIItemComment.class)
public class DataPostComment extends ResponceData implements IListRequest.IdentifiedItem, Comparable<DataPostComment> {
    static final long serialVersionUID = StringHash.Get("DataPostComment_v2");

    /**
     * Action identifiers. Each string equals its field's name.
     */
    public static String ActionModerDelete = "ActionModerDelete";
    public static String ActionUserDelete = "ActionUserDelete";
    public static String ActionShowMenu = "ActionShowMenu";
    public static String ActionClickUser = "ActionClickUser";

    @ParserUtils.Data
    public Integer id;
    @ParserUtils.Data
    public String comment;
    /**
     * Transient fields like this one are skipped by Java serialization and must be rebuilt after
     * reading a comment back.
     */
    public transient SpannableStringBuilder commentSpanned;

    /**
     * Not tagged for the parser, so it stays null until client code assigns it. getId depends on
     * it.
     */
    public Integer randomId;

    public transient Integer counterSubsetId;
    public transient String replacedComment;

    @ParserUtils.Data
    public DataPostUser user;

    @ParserUtils.Data
    public Integer parent;


    public transient Integer domain;
    public transient String counterKey;

    @ParserUtils.Data
    public DataPostCommentCompany company;

    public Integer level = 0;
    public boolean isSimple = false;
    public boolean isLast = false;
    public transient Boolean isNextSimple;
    public transient Integer post_id;
    public transient ArrayList<DataPostCommentAction> actions;

    public String getCommentText() {
        return replacedComment != null ? replacedComment : comment;
    }

    public ChatStatus status;
    //дата с сервера
    @Keep
    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
    public Date created;

    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
    public Date deleted_date;

    @ParserUtils.Data(name = "new")
    public Boolean isNew = null;

    public static class DataPostCommentCompany implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataPostCommentCompany");

        @ParserUtils.Data
        public Integer id;

        @ParserUtils.Data
        public String logo;

        @ParserUtils.Data
        public String name;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(id,
                    name,
                    logo);

        }
    }

    @Override
    public int getId() {
        // Keyed on randomId, not the server id, so a comment keeps the same list identity whatever
        // the server later assigns to id.
        return ArgumentHasher.Get("DataComment", randomId);
    }

    @Override
    public int getModifyId() {
        // Includes is_editable, which is declared further down, plus the transient actions and
        // replacedComment. Changing either of those therefore changes the modify id.
        return ArgumentHasher.Get(id,
                level,
                comment,
                user,
                parent,
                isSimple,
                isLast,
                deleted_date,
                status,
                company,
                is_editable,
                isNew,
                actions, replacedComment);
    }

    @Override
    public String toString() {
        // Prints the id, then "p" and the parent id when there is a parent, then the text. For
        // example, id 12 with parent 5 gives "12 p5 Hello", and with no parent "12 Hello".
        return id + " " + (parent != null ? "p" + parent + " " : "") + comment;
    }

    @Override
    public int compareTo(DataPostComment another) {
        try {
            // A null id sorts before any other id when ids break a tie.
            if (this == another) return 0;

            // When neither comment has a creation date, only the ids decide the order.
            if (this.created == null && another.created == null) {
                return compareIds(this.id, another.id);
            }
            if (this.created != null && another.created != null) {
                if (this.created.getTime() == another.created.getTime())
                    return compareIds(this.id, another.id);
                else
                    return this.created.compareTo(another.created);
            }
            // Exactly one date is null at this point, and an undated comment sorts before a dated
            // one.
            return this.created == null ? -1 : 1;
        } catch (Exception e) {
            // Any exception during comparison is logged with the other comment's full dump and
            // treated as equal, so sorting continues.
            Logger.send("ErrorSortComments", e, ResponceUtilKt.toFullString(another));
            return 0;
        }
    }

    /**
     * Orders two boxed ids. (null, 3) gives -1, (3, null) gives 1, and (null, null) gives 0.
     */
    private static int compareIds(Integer a, Integer b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }

    @ParserUtils.Data
    public Boolean is_editable = null;

    /**
     * Not Serializable. cacheSl and cacheBound hold layout results for drawing and are left out of
     * hashCode, so only name, colour and action affect it.
     */
    public static class DataPostCommentAction {
        public String name;
        public Integer color;
        public String action;
        public StaticLayoutWrapper cacheSl;
        public Rect cacheBound;

        public DataPostCommentAction(String name, Integer color, String action) {
            this.name = name;
            this.color = color;
            this.action = action;
        }

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(name, color, action);
        }
    }

    public String getRelativeDate() {
        return DateFormats.getRelativeDate(created);
    }

    /**
     * A comment counts as deleted as soon as the server sends any deleted_date.
     */
    public boolean isDeleted() {
        return deleted_date != null;
    }

    public DataCommentFileTask uploadFileTask;

    public transient DataPostComment localComment;
}
