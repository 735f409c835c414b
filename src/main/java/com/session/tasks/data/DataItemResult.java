/*
 * Result entry for UIItemResult whose identity rests on its id and whose change marker covers the
 * displayed fields.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemResult;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemResult.class)
public class DataItemResult implements IListRequest.IdentifiedItem
{
	public Integer id;
	public Integer duration;
	public Integer event_id;
	public String  color;
	public String  url;
	public String  closing_event_name;
	
	/**
	 * The argument order differs from the field order: event_id comes before url, and duration
	 * comes after color.
	 */
	public DataItemResult(Integer id, Integer event_id, String url, String color, Integer duration, String closing_event_name)
	{
		this.id = id;
		this.event_id = event_id;
		this.url = url;
		this.color = color;
		this.duration = duration;
		this.closing_event_name = closing_event_name;
	}
	
	@Override public int getId()
	{
		return ArgumentHasher.Get(getClass(), id);
	}
	
	/**
	 * event_id is left out, so changing only it alters neither key.
	 */
	@Override public int getModifyId()
	{
		return ArgumentHasher.Get(url, color, duration, closing_event_name);
	}
}
