/*
 * Header list item with a title and color, optionally editable through a click listener and
 * rendered by UIItemBigTitle.
 */
package com.session.core.data;

import android.view.View;

import com.session.core.ui.UIItemBigTitle;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemBigTitle.class)
public class DataItemBigTitle implements IListRequest.HeaderAware, IListRequest.IdentifiedItem
{
	public CharSequence title;
	public int color;

	public View.OnClickListener editListener;
	public int customId; // set that to distinguish items

	public DataItemBigTitle(CharSequence string, int color)
	{
		this.title = string;
		this.color = color;
	}

	@Override
	public int getId()
	{
		// Includes the class and customId, so two titles with equal text but different customId
		// count as separate items.
		return ArgumentHasher.Get(getClass(), customId, title, color, editListener != null);
	}

	@Override
	public int getModifyId()
	{
		// Leaves out customId, so it changes only when the text, the color or the presence of a
		// listener changes.
		return ArgumentHasher.Get(title, color, editListener != null);
	}

	/**
	 * The id is unboxed into customId, so a null id throws NullPointerException.
	 */
	public DataItemBigTitle(Integer id, CharSequence string, int color)
	{
		this.title = string;
		this.color = color;
		this.customId = id;
	}

	public DataItemBigTitle(CharSequence string, int color, View.OnClickListener editListener)
	{
		this.title = string;
		this.color = color;
		this.editListener = editListener;
	}

	@Override
	public boolean isHeader()
	{
		return true;
	}

}
