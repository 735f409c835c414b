/*
 * Holds a parsed response made of a list of counters and lets callers pick out the one whose type
 * is "rating". Each counter is a named total with optional subtitle, icon, measure, place and
 * order. The ParserUtils.Data annotations mark the fields filled from parsed data, with notnull on
 * counters, name and total. Each DataResultCounter is registered with ListVisualizer to be shown
 * by UIItemCounter. Counters sort by their order field, and a missing order counts as 0.
 */
package com.session.reports.data;

import com.session.reports.ui.UIItemCounter;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultCounters extends ResponceData {
    /**
     * The serial id comes from hashing a versioned name string rather than from a literal number.
     */
    static final long serialVersionUID = StringHash.Get("DataResultCounters_v4");

    @ParserUtils.Data(notnull = true)
    public ArrayList<com.session.reports.data.DataResultCounters.DataResultCounter> counters;

    public String key;

    /**
     * Returns the total of the first counter whose type is "rating", or 0 when none matches.
     */
    public double getRating(){
        for(com.session.reports.data.DataResultCounters.DataResultCounter counter : counters){
            if(counter.isRating()){
                return counter.total;
            }
        }
        return 0;
    }

    /**
     * Same scan as getRating, but returns the matching counter itself, or null when no counter has
     * type "rating".
     */
    public com.session.reports.data.DataResultCounters.DataResultCounter getRatingCounter(){
        for(com.session.reports.data.DataResultCounters.DataResultCounter counter : counters){
            if(counter.isRating()){
                return counter;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Sums the counters' hashes, so the result does not depend on list order and is 0 for a
        // null or empty list; key is not included.
        int hash = 0;

        if (counters != null) {
            for (DataResultCounter counter : counters) {
                hash += counter.hashCode();
            }
        }

        return hash;
    }

    @ListVisualizer.RegisteredView(view = UIItemCounter.class)
    public static class DataResultCounter implements Serializable, Comparable<com.session.reports.data.DataResultCounters.DataResultCounter> {
        static final long serialVersionUID = StringHash.Get("DataResultCounter_v3");

        @ParserUtils.Data
        public Integer id;

        @ParserUtils.Data(notnull = true)
        public String name;

        @ParserUtils.Data
        public String sub;

        @ParserUtils.Data
        public String type;

        @ParserUtils.Data
        public String icon;

        @ParserUtils.Data
        public boolean fav;

        @ParserUtils.Data(notnull = true)
        public Double total;

        @ParserUtils.Data
        public Integer delta;
        public Integer totalDelta;
        public Integer placeDelta;

        @ParserUtils.Data
        public Integer order;

        @ParserUtils.Data
        public boolean report;

        @ParserUtils.Data
        public Integer place;

        @ParserUtils.Data
        public boolean isWhite = true;

        @ParserUtils.Data
        public String measure;

        @ParserUtils.Data
        public Integer top_id;

        /**
         * Null-tolerant hashCode that gives 0 for null, so optional fields can be summed in
         * hashCode.
         */
        private int hash(Object object) {
            if (object != null) {
                return object.hashCode();
            }

            return 0;
        }

        /**
         * Writes 0 into a null order the first time it is read, so compareTo and hashCode always
         * get a number; a counter parsed without order sorts as 0, ahead of one with order 2.
         */
        public Integer getOrder() {
            if (order == null) {
                order = 0;
            }

            return order;
        }

        @Override
        public int hashCode() {
            // Only name, sub, icon, fav, total, delta, order and isWhite are combined, so two
            // counters that differ only in id, type, place, measure, report, top_id, totalDelta or
            // placeDelta hash the same.
            return hash(name) + hash(sub) + hash(icon) + hash(fav) + hash(total) + hash(delta) + hash(getOrder()) + hash(isWhite);
        }

        public boolean isBalance() {
            return type != null && type.equals("balance");
        }

        public boolean isRating(){
            return type != null && type.equals("rating");
        }

        @Override
        public int compareTo(com.session.reports.data.DataResultCounters.DataResultCounter counter) {
            // Ascending by order, with a null order on either side read as 0 through getOrder.
            return getOrder().compareTo(counter.getOrder());
        }
    }
}
