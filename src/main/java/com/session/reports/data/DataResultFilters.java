/*
 * Holds a parsed list of filters, each a named id with account and contact counts, shown in lists
 * through UIItemFilter. Each DataFilter gives the list code two numbers. getId hashes its class
 * and id, and getModifyId hashes the name and both counts. So a renamed or recounted filter keeps
 * the same identity while its modify id changes.
 */
package com.session.reports.data;

import com.session.reports.ui.UIItemFilter;
import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultFilters extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultFilters");

    @ParserUtils.Data
    public ArrayList<com.session.reports.data.DataResultFilters.DataFilter> filters;

    @ListVisualizer.RegisteredView(view = UIItemFilter.class)
    public static class DataFilter implements Serializable, IListRequest.IdentifiedItem {
        static final long serialVersionUID = StringHash.Get("DataFilter");

        @Override
        public int getId() {
            return ArgumentHasher.Get(getClass(), id);
        }

        @Override
        public int getModifyId() {
            return ArgumentHasher.Get(name, account_count, contact_count);
        }

        @ParserUtils.Data
        public Integer id;

        @ParserUtils.Data
        public String name;

        @ParserUtils.Data
        public Integer account_count;

        @ParserUtils.Data
        public Integer contact_count;

        /**
         * These two are not parsed; UIItemFilter passes them, together with id, to UIScreenFilter
         * when the row is clicked.
         */
        public Integer parentAccount;
        public String reportId;
    }
}
