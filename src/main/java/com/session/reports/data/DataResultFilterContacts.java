/*
 * Holds a parsed list of contacts, which its Data annotation requires to be non-null, plus paging
 * state: nextpage starts at 1 and hasMore at true, and neither carries a Data annotation.
 */
package com.session.reports.data;

import com.session.core.data.DataResultContacts;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;

import java.util.ArrayList;

public class DataResultFilterContacts extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultFilterContacts");

    @ParserUtils.Data(notnull = true)
    public ArrayList<DataResultContacts.DataContact> contacts;

    public Integer nextpage = 1;
    public boolean hasMore = true;
}
