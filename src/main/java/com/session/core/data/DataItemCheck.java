/*
 * Checkbox list item with an id, label and checked value, rendered by UIItemCheck.
 */
package com.session.core.data;

import com.session.core.ui.UIItemCheck;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;

@ListVisualizer.RegisteredView(view = UIItemCheck.class)
public class DataItemCheck implements IListRequest.IdentifiedItem
{
	@Override
	public int getId()
	{
		// Identity comes from the class and id only; tag and allChecks take no part.
		return ArgumentHasher.Get(getClass(), id);
	}

	@Override
	public int getModifyId()
	{
		// Changes when the label or the checked value changes.
		return ArgumentHasher.Get(name, value);
	}

	public Integer id;

	public CharSequence name;

	public boolean value;

	public Object tag;

	public ArrayList<DataItemCheck> allChecks;

	public DataItemCheck(Integer id, CharSequence name, boolean value)
	{
		this.id = id;
		this.name = name;
		this.value = value;
	}

	/**
	 * Stores the given list reference as is, without copying it.
	 */
	public DataItemCheck(Integer id, CharSequence name, boolean value, ArrayList<DataItemCheck> allChecks)
	{
		this.id = id;
		this.name = name;
		this.value = value;
		this.allChecks = allChecks;
	}

}
