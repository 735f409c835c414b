/*
 * Parsed page of events with a start offset and a hasMore flag, plus the nested types an event is
 * built from: its type with priority, the people involved, and the event itself. DataEvent is the
 * list item, shown through UIItemEvent. Its checks read nullable Booleans or event_type values and
 * treat null as false instead of throwing.
 */
package com.session.tasks.data;

import com.session.core.utils.FioHelper;
import com.session.tasks.ui.UIItemEvent;
import com.session.tasks.ui.UIItemEventPerson;
import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataResultEvents extends ResponceData
{
	static final long serialVersionUID = StringHash.Get("DataResultEvents");
	
	/**
	 * Not annotated for parsing, so these keep their defaults of 0 and false unless set in code.
	 */
	public Integer start = 0;
	public boolean hasMore = false;
	@ParserUtils.Data(notnull = true) public ArrayList<DataEvent> events;
	
	/**
	 * Check if any of the events needs closing
	 */
	public boolean hasForClosingEvents()
	{
		// A null events list yields false, and the scan stops at the first event needing closure.
		if (events != null) {
			for (DataEvent item : events) {
				if (item.needClose()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hashes only events, so start and hasMore do not affect the result.
	 */
	@Override
	public int hashCode()
	{
		return ArgumentHasher.Get(events);
	}

	/**
	 * Type details nested in each DataEvent; only id and name are marked notnull for the parser.
	 */
	public static class DataEventType implements Serializable
	{
		static final long serialVersionUID = StringHash.Get("DataEventType");

		@ParserUtils.Data(notnull = true) public Integer id;
		@ParserUtils.Data public Boolean       can_reject;
		@ParserUtils.Data public Boolean       date_from_required;
		@ParserUtils.Data public String        description;
		@ParserUtils.Data public String        audio_file;
		@ParserUtils.Data public String        instruction;
		@ParserUtils.Data public String        background_image;
		@ParserUtils.Data public Integer       member_count_from;
		@ParserUtils.Data public Integer       member_count_to;
		@ParserUtils.Data(notnull = true) public String name;
		@ParserUtils.Data public String        second_name;
		@ParserUtils.Data public String        icon;
		@ParserUtils.Data public DataEventPriority priority;
		@ParserUtils.Data public String        type;
		@ParserUtils.Data public Integer rating_for_close     = 0;
		@ParserUtils.Data public Integer rating_for_reject    = 0;

		/**
		 * Every parsed field is passed to the hasher, so changing any of them changes its input.
		 */
		@Override
	    public int hashCode()
		{
	        return ArgumentHasher.Get(id, priority, can_reject, description, instruction,
				background_image, member_count_from, member_count_to, name, icon, second_name,
				type, audio_file, date_from_required, rating_for_close, rating_for_reject);
		}
	}


    /**
     * Priority nested in DataEventType and hashed from all three of its fields.
     */
    public static class DataEventPriority implements Serializable
	{
		static final long serialVersionUID = StringHash.Get("DataEventPriority");
    	
		@ParserUtils.Data public Integer id;
		@ParserUtils.Data public String name;
		@ParserUtils.Data public String color;
		
		@Override
	    public int hashCode()
	    {
	        return ArgumentHasher.Get(id, name, color);
	    }
	}
	
	/**
	 * Person attached to an event, shown through UIItemEventPerson but not an IdentifiedItem.
	 */
	@ListVisualizer.RegisteredView(view = UIItemEventPerson.class)
	public static class DataEventPerson implements Serializable
	{
		static final long serialVersionUID = StringHash.Get("DataEventPerson");
		@ParserUtils.Data public Integer id;
		@ParserUtils.Data public String  name;
		@ParserUtils.Data public String  photo;
		@ParserUtils.Data public String  profile_type;
		@ParserUtils.Data public String  surname;
		
		/**
		 * Builds the display name from name and surname through FioHelper.
		 */
		public String getName()
		{
			return FioHelper.INSTANCE.getFio(name, surname);
		}
		
		@Override
		public int hashCode()
		{
			return ArgumentHasher.Get(id, name, photo, profile_type, surname);
		}
	}
	
	/**
	 * Extends ResponceData as well as being a list item; closing_event nests another DataEvent of
	 * the same class.
	 */
	@ListVisualizer.RegisteredView(view = UIItemEvent.class)
	public static class DataEvent extends ResponceData implements IListRequest.IdentifiedItem
	{
		static final long serialVersionUID = StringHash.Get("DataEvent");
		
		@ParserUtils.Data(notnull = true) public Integer id;
		@ParserUtils.Data(notnull = true) public DataEventType event_type;
		/**
		 * Most Boolean flags carry defaults, and each flag has an is-method that treats null as
		 * false.
		 */
		@ParserUtils.Data public Boolean                  ask_event_for_close = false;
		@ParserUtils.Data(notnull = true) public Boolean  is_open             = false;
		@ParserUtils.Data public Boolean                  is_rejected         = false;
		@ParserUtils.Data public Integer                  parent_event_id;
		
		@ParserUtils.Data public DataEvent          closing_event;
		@ParserUtils.Data public DataEventPerson    person_a;
		@ParserUtils.Data public DataEventPerson    person_b;
		@ParserUtils.Data public ArrayList<DataEventPerson> person_c;
		
		/**
		 * In date-pattern syntax, Z expects a numeric zone offset such as +0300.
		 */
		@ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ") public Date  call_date;
		@ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ") public Date  start_date;
		@ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ") public Date  finish_date;
		@ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ") public Date  actual_finish_date;
		@ParserUtils.Data(format = "yyyy-MM-dd'T'HH:mm:ssZ") public Date  event_date;
		@ParserUtils.Data public Boolean                  has_subtasks        = false;
		@ParserUtils.Data public String                   type;
		@ParserUtils.Data public Boolean                  is_task;
		
		/**
		 * Builds a bare event with only event_type.id set, to the id that
		 * isRecordIndividualGreeting or isRecordIndividualScript recognizes; the event's own id
		 * stays null.
		 */
		public static DataEvent createFakeRecordAudioEvent(boolean isForRecordIndividualGreeting)
		{
			final DataEvent event = new DataEvent();
			event.event_type = new DataEventType();
			event.event_type.id = (isForRecordIndividualGreeting ? 377 : 382);

			return event;
		}

		/**
		 * A null is_open counts as closed.
		 */
		public boolean isOpen()
		{
			return (is_open != null && is_open.booleanValue());
		}
		
		/**
		 * Reads event_type.type, not the event's own type field.
		 */
		public boolean isAB() {
			return (event_type != null && event_type.type != null && event_type.type.equals("ab"));
		}
		
		public boolean isAC() {
			return (event_type != null && event_type.type != null && event_type.type.equals("ac"));
		}
		
		/**
		 * Like the other id checks, it guards against a missing event_type or id before comparing.
		 */
		public boolean isUploadPhoto()
		{
			return (event_type != null && event_type.id != null &&
				event_type.id.equals(334));
		}

		public boolean isRecordIndividualGreeting()
		{
			return (event_type != null && event_type.id != null &&
				event_type.id.equals(377));
		}

		public boolean isRecordIndividualScript()
		{
			return (event_type != null && event_type.id != null &&
				event_type.id.equals(382));
		}

		/**
		 * Unlike the other type checks, reads the event's own type field rather than
		 * event_type.type.
		 */
		public boolean isSalaryRange()
		{
			return (type != null && type.equals("salary_range"));
		}
		
		public boolean isFillProfile()
		{
			return (event_type != null && event_type.type != null &&
				event_type.type.equals("fill_profiles"));
		}
		
		public boolean isRejected()
		{
			return (is_rejected != null && is_rejected.booleanValue());
		}
		
		public boolean hasSubtasks()
		{
			return (has_subtasks != null && has_subtasks.booleanValue());
		}
		
		public boolean isTask()
		{
			return (is_task != null && is_task.booleanValue());
		}
		
		/**
		 * Check if this event is an open task that asks to be closed
		 */
		public boolean needClose()
		{
			// All three flags must be true, and a null in any of them makes the result false.
			return isOpen() && isTask() && isAskEventForClose();
		}
		
		/**
		 * The comparison unboxes can_reject, but the null check before it prevents a throw.
		 */
		public boolean canReject() {
			return (event_type != null && event_type.can_reject != null &&
					event_type.can_reject == true);
		}
		
		public boolean isAskEventForClose()
		{
			return (ask_event_for_close != null && ask_event_for_close.booleanValue());
		}
		
		/**
		 * Uses only the class and id, so an updated copy of the same event keeps its id.
		 */
		@Override public int getId()
		{
			return ArgumentHasher.Get(getClass(), id);
		}
		
		/**
		 * Mixes in the flags, dates and nested objects, whose classes override hashCode; id is
		 * left to getId.
		 */
		@Override public int getModifyId()
		{
			return ArgumentHasher.Get(ask_event_for_close, is_task, is_open, is_rejected,
				has_subtasks, parent_event_id, person_a, closing_event, person_b, person_c,
				event_type, finish_date, actual_finish_date, start_date, call_date, event_date, type);
		}
		
		/**
		 * Sum of getId and getModifyId, as in DataItemCountersNew.
		 */
		@Override
		public int hashCode()
		{
			return getId() + getModifyId();
		}
	}
}
