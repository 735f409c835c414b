/*
 * Page of rating history entries parsed from a response, each entry an identified list item drawn
 * by the registered history view. The fields hasMore, offset and isOpen hold client state beside
 * the parsed items and start at true, 0 and false.
 */
package com.session.rating;

import com.session.rating.ui.UIItemRatingHistory;
import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataResultRatingHistory extends ResponceData {
    /**
     * Serial version is a hash of a fixed string, so renaming it breaks reading of stored
     * instances.
     */
    static final long serialVersionUID = StringHash.Get("DataResultRatingHistory");

    @ListVisualizer.RegisteredView(view = UIItemRatingHistory.class)
    public static class DataItemRatingHistory implements Serializable, IListRequest.IdentifiedItem {
        static final long serialVersionUID = StringHash.Get("DataItemRatingHistory");
        @ParserUtils.Data(notnull = true)
        public Integer id;
        @ParserUtils.Data(notnull = true)
        public Integer rating;
        @ParserUtils.Data(notnull = true)
        public String text;
        @ParserUtils.Data(notnull = true, format = "yyyy-MM-dd'T'HH:mm:ssZ")
        public Date date;
        @ParserUtils.Data(notnull = true)
        public DataResultRatingTypes.DataRatingType rating_type;

        @Override
        public int getId() {
            // Identity is the class plus the entry id, so an entry keeps its id across reloads.
            return ArgumentHasher.Get(getClass(), id);
        }

        @Override
        public int getModifyId() {
            // Only text and rating count as changes; a new date or rating type alone leaves the
            // modify id the same.
            return ArgumentHasher.Get(text, rating);
        }

        @Override
        public String toString() {
            return id + " " + text + " " + rating;
        }
    }

    @ParserUtils.Data(notnull = true)
    public ArrayList<DataItemRatingHistory> items;

    /**
     * These three fields have no parser annotation, so parsing leaves them at their initial
     * values.
     */
    public boolean hasMore = true;
    public int offset = 0;
    public boolean isOpen = false;
}
