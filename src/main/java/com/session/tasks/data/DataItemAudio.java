/*
 * Pairs an audio URL with its event for display through UIItemAudio.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemAudio;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemAudio.class)
public class DataItemAudio
{
	public DataResultEvents.DataEvent event;
	public String url;
	
	public DataItemAudio(String url, DataResultEvents.DataEvent event)
	{
		this.url = url;
		this.event = event;
	}
	
	/**
	 * The hash depends only on url, and a null url throws.
	 */
	@Override public int hashCode()
	{
		return url.hashCode();
	}
}
