/*
 * List header holding dynamic items, whose id is fixed for the class and whose modify id is
 * derived from the items list.
 */
package com.session.tasks.data;

import com.garraria.ArgumentHasher;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.IListRequest;

import java.util.ArrayList;

public class DataItemCountersNew implements IListRequest.IdentifiedItem, IListRequest.HeaderAware
{
	public ArrayList<DataResultDynamic.DataItemDynamic> items;
	
	/**
	 * Adds the class-based id to the items-based modify id.
	 */
	@Override
	public int hashCode()
	{
		return getId() + getModifyId();
	}
	
	@Override
	public int getId()
	{
		return ArgumentHasher.Get(getClass());
	}
	
	@Override
	public int getModifyId()
	{
		return ArgumentHasher.Get(items);
	}
	
	@Override public boolean isHeader()
	{
		return true;
	}
}
