/*
 * Parsed list of event types, each carrying names, a type string and a date-required flag, with
 * hashCode derived from the list.
 */
package com.session.tasks.data;

import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultEventTypes extends ResponceData
{
	static final long serialVersionUID = StringHash.Get("DataResultEventTypes");
	
	@ParserUtils.Data public ArrayList<DataResultEventType> eventTypes;
	
	@Override
	public int hashCode()
	{
		return ArgumentHasher.Get(eventTypes);
	}
	
	public static class DataResultEventType implements Serializable
	{
		static final long serialVersionUID = StringHash.Get("DataResultEventType");
		
		@ParserUtils.Data public Integer id;
		@ParserUtils.Data public String    name;
		@ParserUtils.Data public String    second_name;
		@ParserUtils.Data public String    type;
		@ParserUtils.Data public Boolean   date_from_required;
		
		/**
		 * Prefers second_name and falls back to name only when second_name is null; an empty
		 * second_name is still returned.
		 */
		public String getName()
		{
			return (second_name == null ? name : second_name);
		}
		
		/**
		 * Calls equals on the field itself, so a null type throws NullPointerException.
		 */
		public boolean isEvent()
		{
			return (type.equals("event"));
		}
	}
}
