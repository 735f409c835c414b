/*
 * Contract for a list request in which every call takes the same variadic service arguments. Send
 * issues the request and returns a token. Other methods report the list, whether more items exist,
 * and the argument sets for up and down updates. OK and error events are checked by token, and the
 * nested interfaces are optional extras that items or requests may implement.
 */
package com.garraria.updater;

import java.util.ArrayList;

public interface IListRequest {

    Object[] getUpdateArgs(Object... serviceArgs);

    boolean hasMore(Object... serviceArgs);

    boolean hasRequest(Object... args);

    ArrayList<?> getList(Object... serviceArgs);

    Object[] getDownUpdateArgs(Object... serviceArgs);

    boolean hasErrorEvent(final Integer token);

    boolean hasOKEvent(Integer eventToken);


    Integer Send(Object... serviceArgs);

    Integer getDomainToken(Object... args);


    public interface IdentifiedItem {
        int getId();
        int getModifyId();
    }

    public  interface ColumnCounted
    {
        int getColumnCount();
    }

    public  interface HeaderAware
    {
        boolean isHeader();
    }


    public  interface IRequestQueryable extends IListRequest
    {
        int getQueryArgIndex(Object... serviceArgs);
    }

    public  interface IDataOffsetAdvanced extends OffsetProvider
    {
        @Override
        int getItemOffset();
        int getItemBetweenOffset();
    }
    public  interface OffsetProvider
    {
        int getItemOffset();
    }

}
