/*
 * Models one feed post parsed from the server, where each field tagged ParserUtils.Data is filled
 * by the parser and dates use a pattern with a numeric zone offset. getId hashes only the post id
 * and getModifyId hashes the displayed content, so two copies of the same post share an id and
 * differ in modify id when listed fields change. hashCode adds the two. getColor and getPublicUrl
 * derive view values from parsed fields and from the cached profile, and isDraftNotEmpty tells
 * whether a draft holds any content.
 */
package com.session.core.data;

import com.session.core.CoreConst;
import com.session.core.api.RequestProfileKt;
import com.garraria.ArgumentHasher;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataPost extends ResponceData implements IListRequest.IdentifiedItem, Serializable, IListRequest.HeaderAware {

    /**
     * The value is derived from a string hash, so changing the string changes the id and
     * previously serialized DataPost objects can no longer be read back.
     */
    static final long serialVersionUID = StringHash.Get("DataPost_v3");

    @Override
    public boolean isHeader() {
        return true;
    }

    public enum FeedType {
        MyFeed,
        MyFeedAndCommunity,
        Other
    }

    /**
     * Returns null both when is_show_author is null and when it is true. For false, the community
     * colour is used if a community is set, else the fixed value -6986284. For example,
     * is_show_author false with no community gives -6986284.
     */
    public Integer getColor() {
        if (is_show_author == null)
            return null;

        if (!is_show_author) {
            if (community != null)
                return community.getColor();
            return -6986284;
        } else
            return null;
    }

    @Override
    public int hashCode() {
        // The int addition wraps on overflow, which keeps the result usable as a hash.
        return getId() + getModifyId();
    }

    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
    public Date calendar_date_from;

    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
    public Date calendar_date_to;

    @ParserUtils.Data
    public String counterKey;

    @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
    public Date date_published;

    @ParserUtils.Data
    public String small_preview_box;

    @ParserUtils.Data
    public Integer id;
    @ParserUtils.Data
    public Integer like_count;
    @ParserUtils.Data
    public Integer comment_count;
    @ParserUtils.Data
    public Boolean is_show_author;
    @ParserUtils.Data
    public Boolean its_all_for_today;
    @ParserUtils.Data
    public Boolean is_like;
    @ParserUtils.Data
    public Boolean is_public;
    @ParserUtils.Data
    public DataPostUser user;
    @ParserUtils.Data
    public DataPosts.DataPostCommunity community;
    @ParserUtils.Data
    public Integer type;

    @ParserUtils.Data
    public String title;
    @ParserUtils.Data
    public String description;

    @ParserUtils.Data
    public String text;

    @ParserUtils.Data
    public ArrayList<DataPosts.DataPostImage> images;

    @ParserUtils.Data
    public ArrayList<DataPosts.DataPostFile> files;

    @ParserUtils.Data
    public DataPosts.DataPostOrder order;

    @ParserUtils.Data
    public DataPosts.DataPostCategory category;

    @ParserUtils.Data
    public String sharing_link;

    @ParserUtils.Data
    public String sharing_text;

    @ParserUtils.Data
    public String small_preview = null;

    @ParserUtils.Data
    public String placeholder_picture = null;

    /**
     * The result is the CoreConst domain with one host name replaced, then "/community/post/" and
     * the id. The member id is appended only when a cached profile exists. For example, id 42 and
     * member_id "m7" give "<domain>/community/post/42#id=m7". Without a profile it ends at "/42".
     */
    public String getPublicUrl() {
        DataResultProfile profile = RequestProfileKt.getRequestProfile().getCacheData();

        String result = CoreConst.DomainOnly().replace("api.socialfeed.example", "www.socialfeed.example") + "/community/post/" + id;
        if (profile != null) {
            result += "#id=" + profile.member_id;
        }
        return result;
    }

    /**
     * Transient, so Java serialization skips it. It starts as Other and is set by client code, not
     * by the parser.
     */
    public transient FeedType feedType = FeedType.Other;

    @ParserUtils.Data
    public Integer new_count = null;

    @ParserUtils.Data
    public Integer new_likes_count = null;

    @ParserUtils.Data
    public Integer new_comments_count = null;

    @ParserUtils.Data
    public DataPostKickbacks kickbacks;

    /**
     * Maps the JSON key "new", which cannot be a Java field name because it is a keyword.
     */
    @ParserUtils.Data(name = "new")
    public Boolean isNew = null;

    public static class DataPostKickbacks implements Serializable {
        @ParserUtils.Data
        public String status_name;

        @ParserUtils.Data
        public Integer status_id;

        @ParserUtils.Data
        public Boolean can_moderate;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(status_id,
                    status_name,
                    can_moderate);

        }
    }

    @Override
    public int getId() {
        // Hashing the literal "DataPost" together with the id means a post and a comment built on
        // the same number hash different inputs.
        return ArgumentHasher.Get("DataPost", id);
    }

    @Override
    public int getModifyId() {
        // text, date_published, the calendar dates, id, is_public, placeholder_picture and
        // feedType are not hashed. Changing only those fields leaves the modify id unchanged.
        return ArgumentHasher.Get(
                like_count,
                comment_count,
                is_show_author,
                is_like,
                user,
                community,
                type,
                title,
                description,
                images,
                files,
                order,
                category,
                sharing_link,
                sharing_text,
                small_preview_box,
                small_preview,
                kickbacks,
                new_count,
                new_likes_count,
                new_comments_count,
                isNew,
                its_all_for_today,
                counterKey);
    }

    public Date getPublishDate() {
        return date_published;
    }

    public boolean isDraftNotEmpty() {
        // True when any of title, text or community title is non-empty, or when images is
        // non-null, even if the list is empty. For example, a null title, null text, no community
        // and an empty images list still give true.
        return !((title == null || title.isEmpty()) &&
                (text == null || text.isEmpty()) &&
                (community == null || community.title == null || community.title.isEmpty()) && images == null);
    }
}
