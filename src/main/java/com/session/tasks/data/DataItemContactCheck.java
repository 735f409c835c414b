/*
 * Wraps a contact with a checked flag for UIItemContactCheck and stamps each new item from a
 * shared static counter, so compareTo sorts items in creation order. When an earlier list is
 * passed in, the matching contact's checked flag and stamp are carried over, so the item keeps its
 * state and position across rebuilds.
 */
package com.session.tasks.data;

import com.session.core.data.DataResultContacts;
import com.session.tasks.ui.UIItemContactCheck;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;

@ListVisualizer.RegisteredView(view = UIItemContactCheck.class)
public class DataItemContactCheck implements IListRequest.IdentifiedItem, Comparable<DataItemContactCheck>
{
	public DataResultContacts.DataContact contact;
	public boolean isChecked;
	public Long timestamp     = 0L;
	/**
	 * Shared by all instances and never reset here; each constructor call uses up one value even
	 * when the stamp is then replaced.
	 */
	public static Long nextTimestamp = 0L;
	
	public DataItemContactCheck(DataResultContacts.DataContact contact, boolean isChecked,
								ArrayList saveStateItems)
	{
		this.contact = contact;
		this.isChecked = isChecked;
		timestamp = nextTimestamp;
		nextTimestamp++;
		
		if (saveStateItems != null) {
			for (Object item : saveStateItems) {
				if (item instanceof DataItemContactCheck) {
					DataItemContactCheck processedItem = (DataItemContactCheck)item;
					// Contacts are matched by contact.id equality, and the first match wins.
					if (processedItem.contact.id.equals(contact.id)) {
						this.isChecked = processedItem.isChecked;
						this.timestamp = processedItem.timestamp;
						break;
					}
				}
			}
		}
	}
	
	@Override public int getId()
	{
		return ArgumentHasher.Get(getClass(), contact.id);
	}
	
	@Override public int getModifyId()
	{
		return ArgumentHasher.Get(isChecked);
	}
	
	@Override public int compareTo(DataItemContactCheck another)
	{
		return timestamp.compareTo(another.timestamp);
	}
}
