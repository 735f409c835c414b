/*
 * Models one page of the post feed: a parsed list of DataPost plus nested types for a post's
 * community, images, files, goods, category and order. Each nested type overrides hashCode through
 * ArgumentHasher with the fields that matter for display, which DataPost's getModifyId then
 * combines. Colour strings from the server are parsed lazily into Android colour ints and cached.
 * hasMore and savedErrorMessage are not parsed and hold paging and error state for the client.
 */
package com.session.core.data;

import android.graphics.Color;

import com.garraria.ArgumentHasher;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataPosts extends ResponceData {
    /**
     * Derived from a string hash, so editing the string makes previously serialized instances
     * unreadable.
     */
    static final long serialVersionUID = StringHash.Get("DataPosts_v5");

    @ParserUtils.Data
    public ArrayList<DataPost> posts;

    public static class DataPostCommunity implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataPostCommunity");

        @ParserUtils.Data
        public Integer id;

        @ParserUtils.Data
        public Integer company_id;
        @ParserUtils.Data
        public String title;
        @ParserUtils.Data
        public String logo;

        @ParserUtils.Data
        public String company_name;

        /**
         * True only when the community id equals 6.
         */
        public boolean isAssociate() {
            return id.equals(6);
        }

        /**
         * Cache for getColor. It is not part of hashCode and is not reset when color changes.
         */
        private Integer colorInt;

        /**
         * Parses color on the first call and stores the result. If parsing throws, the fixed
         * fallback -6986284 is stored instead, so later calls return it without parsing again.
         */
        public Integer getColor() {
            if (colorInt == null) {
                try {
                    colorInt = Color.parseColor(color);
                } catch (Exception e) {
                    colorInt = -6986284;
                }
            }
            return colorInt;
        }

        @ParserUtils.Data
        public String color;

        @ParserUtils.Data
        public Boolean is_public;

        @ParserUtils.Data
        public Boolean is_use_subscribe;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(id,
                    company_id,
                    title,
                    logo,
                    company_name,
                    is_public,
                    is_use_subscribe);

        }
    }

    public static class DataPostImage implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataPostImage");

        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public String src;
        /**
         * Not tagged for the parser but still part of hashCode, so a locally attached image
         * changes the hash.
         */
        public String base64Image;
        @ParserUtils.Data
        public Integer type;//type = 1: будет и в ленте и в статье, type= 2: только в ленте, type= 3 :только в статье

        @ParserUtils.Data
        public Integer width;

        @ParserUtils.Data
        public Integer height;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(id,
                    src,
                    base64Image,
                    type,
                    width,
                    height);

        }

        /**
         * A null type counts as shown everywhere. Types 1 and 2 give true, while 3 or any other
         * value such as 4 gives false.
         */
        public boolean isInMain() {
            return type == null || type.equals(1) || type.equals(2);
        }

        /**
         * A null type or types 1 and 3 give true. Type 2 or any other value gives false, so type 4
         * appears in neither place.
         */
        public boolean isInArticle() {
            return type == null || type.equals(1) || type.equals(3);
        }
    }

    public static class DataPostFile implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataPostFile");

        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public String src;

        @ParserUtils.Data
        public Boolean fitPreview;

        @ParserUtils.Data
        public String type;

        @ParserUtils.Data
        public String title;

        @ParserUtils.Data
        public Integer group;

        public transient String previewBase64;
        public transient String previewBase64Square;

        @ParserUtils.Data
        public Integer width;

        @ParserUtils.Data
        public Integer height;

        @ParserUtils.Data
        public String link;

        @ParserUtils.Data
        public String preview_src;

        @ParserUtils.Data
        public String placeholder_color;

        public transient Integer vibrantColorInt;

        /**
         * Transient cache for getPlaceholderColorInt, so it is rebuilt after deserialization.
         */
        private transient Integer placeholderColorInt;

        /**
         * Parses placeholder_color once and caches the int. If parsing throws, placeholder_color
         * itself is cleared, so every later call skips parsing and returns null.
         */
        public Integer getPlaceholderColorInt() {
            if (placeholderColorInt == null) {
                if (placeholder_color != null) {
                    try {
                        placeholderColorInt = Color.parseColor(placeholder_color);
                    } catch (Exception e) {
                        placeholder_color = null;
                    }

                }
            }
            return placeholderColorInt;
        }


        @ParserUtils.Data
        public DataPostFileGoods goods;

        @ParserUtils.Data
        public Integer goods_id;

        /**
         * The preview strings and vibrantColorInt are left out, so filling those local caches does
         * not change the hash.
         */
        @Override
        public int hashCode() {
            return ArgumentHasher.Get(
                    id,
                    src,
                    fitPreview,
                    type,
                    title,
                    group,
                    width,
                    height,
                    link,
                    preview_src,
                    placeholder_color,
                    goods,
                    goods_id);

        }


    }

    public static class DataPostFileGoods implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataPostFileGoods");

        @ParserUtils.Data
        public Integer id;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(id);

        }

    }

    public static class DataPostCategory implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataPostCategory");

        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public String name;
        @ParserUtils.Data
        public String pluralName;
        @ParserUtils.Data
        public String color;

        @Override
        public int hashCode() {
            // pluralName is not hashed.
            return ArgumentHasher.Get(id, name, color);

        }
    }

    public static class DataPostOrder implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataPostOrder");

        @ParserUtils.Data
        public Integer id;

        @ParserUtils.Data
        public Integer store_id;

        @ParserUtils.Data
        public String store_name;

        @ParserUtils.Data
        public Double order_sum;

        @ParserUtils.Data
        public String currency;

        @ParserUtils.Data
        public String member_id;

        @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
        public Date create_date;

        @ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ")
        public Date payment_date;

        @ParserUtils.Data
        public Integer quantity;

        @ParserUtils.Data
        public Integer company_id;

        @ParserUtils.Data
        public String company_name;

        @Override
        public String toString() {
            // Joins the main fields with spaces, for example "3 10 Shop 99.5 USD". Unset fields
            // print as "null".
            return id + " " + store_id + " " + store_name + " " + order_sum + " " + currency;
        }

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(
                    id,
                    store_id,
                    store_name,
                    order_sum,
                    currency,
                    member_id,
                    quantity,
                    create_date,
                    payment_date,
                    company_id,
                    company_name);

        }
    }


    /**
     * Not parsed. It starts true so a fresh page is treated as possibly followed by more.
     */
    public boolean hasMore = true;

    public String savedErrorMessage = null;
}
