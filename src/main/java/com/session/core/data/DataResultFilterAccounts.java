/*
 * Holds one page of account search results with local paging state. Each DataResultFilterAccount
 * is a list item whose getId hashes the class and id, and whose getModifyId hashes the class and
 * displayed fields. hashCode is the sum of the two.
 */
package com.session.core.data;

import com.garraria.ArgumentHasher;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ResponceData;
import com.garraria.StringHash;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultFilterAccounts extends ResponceData {
    static final long serialVersionUID = StringHash.Get("DataResultFilterAccounts_v2");

    /**
     * hasMore and nextpage are not parsed. They start as true and page 1 and are advanced by
     * client code.
     */
    public boolean hasMore = true;

    @ParserUtils.Data(notnull = true)
    public ArrayList<DataResultFilterAccount> accounts;
    public Integer nextpage = 1;

    public static class DataResultFilterAccount extends ResponceData implements IListRequest.IdentifiedItem {
        static final long serialVersionUID = StringHash.Get("DataResultFilterAccount_v2");

        @ParserUtils.Data
        public Integer id;
        @ParserUtils.Data
        public String value;
        @ParserUtils.Data
        public String fio;
        @ParserUtils.Data
        public String photo;
        @ParserUtils.Data
        public String region;
        @ParserUtils.Data
        public String parent_name;
        @ParserUtils.Data
        public String parent_id;
        @ParserUtils.Data
        public String status;
        @ParserUtils.Data
        public String status_icon;
        @ParserUtils.Data
        public Double rating;
        @ParserUtils.Data
        public DataAccountUser user;
        @ParserUtils.Data
        public String member_id;

        @Override
        public int getId() {
            return ArgumentHasher.Get(getClass(), id);
        }

        @Override
        public int getModifyId() {
            // id and value are not hashed here, so changing value alone leaves the modify id
            // unchanged.
            return ArgumentHasher.Get(getClass(), fio, photo, region, parent_name, parent_id, status, status_icon, rating, user, member_id);

        }

        @Override
        public int hashCode() {
            // The int sum wraps on overflow.
            return getId() + getModifyId();
        }

        @Override
        public String toString() {
            // Prints fio, region, parent name, parent id and id on separate lines. Unset fields
            // print as "null".
            return fio + "\n" + region + "\n" + parent_name + "\n" + parent_id + "\n" + id;
        }
    }

    public static class DataAccountUser implements Serializable {
        static final long serialVersionUID = StringHash.Get("DataAccountUser");

        @ParserUtils.Data
        public Integer id;

        @Override
        public int hashCode() {
            return ArgumentHasher.Get(getClass(), id);

        }
    }
}
