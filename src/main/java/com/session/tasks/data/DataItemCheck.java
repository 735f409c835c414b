/*
 * Named checkbox entry shown through UIItemCheck, whose identity comes from the name and whose
 * change marker comes from the checked flag.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemCheck;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemCheck.class)
public class DataItemCheck implements IListRequest.IdentifiedItem
{
	public boolean isChecked;
	public String name;
	
	public DataItemCheck(String name, boolean isChecked)
	{
		this.name = name;
		this.isChecked = isChecked;
	}
	
	@Override public int hashCode()
	{
		return name.hashCode();
	}
	
	@Override public int getId()
	{
		return name.hashCode();
	}
	
	/**
	 * Yields 1 when checked and 0 otherwise, so toggling the box changes only this value.
	 */
	@Override public int getModifyId()
	{
		return (isChecked ? 1 : 0);
	}
}
