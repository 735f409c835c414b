/*
 * Wraps a list of schema names for display, each item bound to UIItemParseMemberId.
 */
package com.session.parse.data;

import com.session.parse.ui.UIItemParseMemberId;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultParseMemberId implements Serializable {

    @ListVisualizer.RegisteredView(view = UIItemParseMemberId.class)
    public static class DataParseMemberId implements Serializable, IListRequest.IdentifiedItem {
        public String name;

        public int getId() {
            // Identity comes from the name alone, so two items with equal names share an id.
            return ArgumentHasher.Get("DataParseMemberId", this.name);
        }

        @Override
        public int getModifyId() {
            // Constant zero: an item never reports a modification.
            return 0;
        }
    }

    public ArrayList<DataParseMemberId> items;
}
