/*
 * Holds the sticker collections reply and turns its path templates into full image URLs by
 * substituting {type} and {id} and prefixing CoreConst.DomainOnly().
 */
package com.session.core.data;

import com.session.core.CoreConst;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultStickerCollections extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultStickerCollections_v3");

    public static class DataSticker implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataSticker");

        @ParserUtils.Data(notnull = true)
        public Integer id;
        @ParserUtils.Data
        public String title;
    }

    public static class DataStickerCollection implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataStickerCollection");

        @ParserUtils.Data(notnull = true)
        public Integer id;
        @ParserUtils.Data
        public Integer publish_limit_left;
        @ParserUtils.Data(notnull = true)
        public String name;
        @ParserUtils.Data(notnull = true)
        public String type;
        @ParserUtils.Data(notnull = true)
        public ArrayList<DataSticker> stickers;
    }

    /**
     * Built-in templates serve as start values; the URL methods read whatever value the field
     * holds.
     */
    @ParserUtils.Data
    public String small_url = "/img/upload/stickers/{type}/{id}s.png";
    @ParserUtils.Data
    public String big_url = "/img/upload/stickers/{type}/{id}.png";
    @ParserUtils.Data
    public String menu_url = "/img/upload/stickers/menu/{type}.png";
    @ParserUtils.Data(notnull = true)
    public ArrayList<DataStickerCollection> collections;

    /**
     * With type "cats" and id 5, the default template gives the domain plus
     * /img/upload/stickers/cats/5.png; id must be non-null because toString is called on it.
     */
    public String geBigUrl(String type, Integer id) {
        return CoreConst.DomainOnly() + big_url.replace("{type}", type).replace("{id}", id.toString());
    }

    /**
     * Same substitution on small_url, whose default adds an s before .png, e.g. 5s.png.
     */
    public String geSmallUrl(String type, Integer id) {
        return CoreConst.DomainOnly() + small_url.replace("{type}", type).replace("{id}", id.toString());
    }

    /**
     * Only {type} is substituted, giving one menu image per collection type.
     */
    public String getCollectionUrl(String type) {
        return CoreConst.DomainOnly() + menu_url.replace("{type}", type);
    }
}
