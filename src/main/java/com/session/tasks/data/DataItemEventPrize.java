/*
 * Named prize with an integer value for UIItemEventPrize; its identity derives from the class and
 * name, and its change marker from the value alone.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemEventPrize;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemEventPrize.class)
public class DataItemEventPrize implements IListRequest.IdentifiedItem
{
	public int    value;
	public String name;
	
	public DataItemEventPrize(String name, int value)
	{
		this.name = name;
		this.value = value;
	}
	
	@Override public int getId()
	{
		return ArgumentHasher.Get(getClass(), name);
	}
	
	/**
	 * A prize with a new name gets a new id, not just a new modify id.
	 */
	@Override public int getModifyId()
	{
		return ArgumentHasher.Get(value);
	}
}
