/*
 * Holds the loaded log rows plus paging state: bottom is the creation date of the oldest loaded
 * row, used as the next-page cutoff, and hasMore says whether another page may exist.
 */
package com.session.parse.data;

import com.session.parse.ui.UIItemParseLog;
import com.garraria.ArgumentHasher;
import com.garraria.CharsStyler;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataResultLogs implements Serializable {

    /**
     * Each item is bound to UIItemParseLog for display; its styled text is built once in the
     * constructor.
     */
    @ListVisualizer.RegisteredView(view = UIItemParseLog.class)
    public static class DataItemLog implements Serializable, IListRequest.IdentifiedItem {
        public String objectId;
        public String text;
        public String segment;
        public String time;
        public boolean isExpanded = false;
        public String ua;
        public CharSequence spanned;
        public String hash;
        public Date createDate;

        public DataItemLog(){}

        /**
         * Identity depends on class and objectId only, so toggling isExpanded keeps the same item.
         */
        public int getId() {
            return ArgumentHasher.Get(this.getClass(), this.objectId);
        }

        @Override
        public int getModifyId() {
            // Changes with isExpanded alone, so an expand toggle counts as a modification of the
            // same item.
            return ArgumentHasher.Get(isExpanded);
        }

        public DataItemLog(String objectId, String text, String time, String segment, Date date) {
            this.objectId = objectId;
            this.text = text;
            this.time = time;
            this.segment = segment;
            this.createDate = date;
            // Bold size-12 header of time and segment, or segment alone when time is null,
            // followed by the text or an empty string.
            spanned = CharsStyler.create()
                .appendBoldWithSize((time != null) ? (time + "  " + segment + "\n") : segment + "\n", 12)
                .append(text != null ? text : "")
                .get();
            this.ua = ua;
        }

        @Override
        public String toString() {
            return time + "\n" + text;
        }
    }

    public Date bottom = null;
    public ArrayList<DataItemLog> logs;
    public boolean hasMore = true;
}
