/*
 * Holds a title and an image URL for UIItemTitleImage.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemTitleImage;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemTitleImage.class)
public class DataItemTitleImage implements IListRequest.IdentifiedItem
{
	public String title;
	public String url;
	
	public DataItemTitleImage(String title, String url)
	{
		this.title = title;
		this.url = url;
	}
	
	/**
	 * Unlike getId, which hashes only the class, this also includes title and url, so instances
	 * can differ in hash while sharing one list id.
	 */
	@Override public int hashCode()
	{
		return ArgumentHasher.Get(getClass(), title, url);
	}
	
	@Override public int getId()
	{
		return ArgumentHasher.Get(getClass());
	}
	
	@Override public int getModifyId()
	{
		return ArgumentHasher.Get(title, url);
	}
}
