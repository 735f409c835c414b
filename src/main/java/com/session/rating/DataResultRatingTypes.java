/*
 * List of rating types parsed from a response; each type is a list item drawn by the registered
 * type view and can carry a history page attached after parsing.
 */
package com.session.rating;

import com.session.rating.ui.UIItemRatingType;
import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultRatingTypes extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultRatingTypes");

    @ListVisualizer.RegisteredView(view = UIItemRatingType.class)
    public static class DataRatingType implements Serializable, IListRequest.IdentifiedItem {
        static final long serialVersionUID = StringHash.Get("DataRatingType");
        /**
         * Counter shared by all instances, used to give ids to types that arrive without one.
         */
        static int hash = 0;

        @ParserUtils.Data
        public Integer total;
        @ParserUtils.Data(notnull = true)
        public String name;
        @ParserUtils.Data(notnull = true)
        public Integer id;
        /**
         * Marked transient, so the attached history is dropped when the type is serialized.
         */
        public transient DataResultRatingHistory history;

        @Override
        public int getId() {
            // A missing id is filled from the shared counter on the first call and then kept, e.g.
            // the first two id-less types get 0 and 1.
            if(id == null){
                id = hash++;
            }
            return ArgumentHasher.Get(getClass(),id);
        }

        @Override
        public int getModifyId() {
            // A change in total or name marks the item changed.
            return ArgumentHasher.Get(total, name);
        }
    }

    @ParserUtils.Data(notnull = true)
    public ArrayList<DataRatingType> types;
}
