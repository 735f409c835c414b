/*
 * Parsed state of a call run: per-contact statuses, active and complete flags, and current_id, the
 * contact currently handled, which getCurrent finds in children. Before real data arrives,
 * PlaceholderInqueue builds one queued entry per person in an event's person_c, each holding only
 * the waiting placeholder status. Placeholder always returns null.
 */
package com.session.tasks.data;

import com.session.tasks.ui.call.UIItemStatus;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultCallStatus extends ResponceData
{
	/**
	 * Activity codes stored in DataCallStatus.activity; PlaceholderInqueue assigns StatusInQueue.
	 */
	public static           Integer StatusActive   = 0;
	public static           Integer StatusInQueue  = 1;
	public static           Integer StatusComplete = 2;
	static final long serialVersionUID = StringHash.Get("DataResultCallStatus");
	@ParserUtils.Data public ArrayList<DataCallStatus> children;
	@ParserUtils.Data public Boolean                   active;
	@ParserUtils.Data public Boolean                   complete;
	@ParserUtils.Data public Integer                   current_id;
	
	public Integer event_id;

	/**
	 * Compares each contact_id to current_id with equals; returns null when no child matches and
	 * throws if children is null.
	 */
	public DataCallStatus getCurrent()
	{
		for (DataCallStatus item : children) {
			if (item.contact_id.equals(current_id)) {
				return item;
			}
		}
		return null;
	}

	@ListVisualizer.RegisteredView(view = UIItemStatus.class)
	public static class DataCallStatus implements Serializable, IListRequest.IdentifiedItem
	{
		static final long serialVersionUID = StringHash.Get("DataCallStatus");
		@ParserUtils.Data(notnull = true) public Integer        contact_id;
		@ParserUtils.Data public         ArrayList<Integer> status;
		@ParserUtils.Data public         Integer       event_id;
						 /**
						  * Not parsed; being transient, Java serialization drops it, so a
						  * deserialized copy holds null rather than 0.
						  */
						 public transient Integer		activity = 0;
		@ParserUtils.Data public         Boolean       ask_event = false;
		
		public static DataCallStatus Placeholder(DataResultEvents.DataEvent event)
		{
			return null;
		}
		
		public static ArrayList<DataCallStatus> PlaceholderInqueue(DataResultEvents.DataEvent event)
		{
			if (event.person_c == null || event.person_c.size() <= 0) {
				return null;
			}
			ArrayList<DataCallStatus> items = new ArrayList<>();
			for (int i = 0; i < event.person_c.size(); i++) {
				DataCallStatus item = new DataCallStatus();
				item.activity = StatusInQueue;
				item.status = new ArrayList<>();
				item.status.add(DataResultStatuses.STATUS_PLACEHOLDER_WAITING);
				item.contact_id = event.person_c.get(i).id;
				items.add(item);
			}
			return items;
		}
		
		@Override public int getId()
		{
			return contact_id;
		}
		
		/**
		 * Weights each status code by its 1-based position and sums them: [3, 5] gives 3*1 + 5*2 =
		 * 13, and a lone waiting placeholder gives -2. A null status list throws.
		 */
		@Override public int getModifyId()
		{
			int id = 0;
			Integer index = 1;
			for (Integer item : status) {
				id += item * index;
				index++;
			}
			return id;
		}
		
		@Override public int hashCode()
		{
			return contact_id;
		}
	}
}
