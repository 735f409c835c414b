/*
 * Parsed catalogue of call statuses looked up by id through getTypeWithId, which substitutes a
 * fresh unknown entry when an id is not in the list.
 */
package com.session.tasks.data;

import com.garraria.ArgumentHasher;
import com.garraria.ScreenUtils;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ResponceData;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResultStatuses extends ResponceData
{
	static final long serialVersionUID = StringHash.Get("DataResultStatuses");
	
	/**
	 * Negative placeholder status ids; PlaceholderInqueue in DataResultCallStatus puts the waiting
	 * one into each queued entry.
	 */
	public static final Integer STATUS_PLACEHOLDER_WAITING = -2;
	public static final Integer STATUS_PLACEHOLDER_CALL    = -1;

	@ParserUtils.Data(notnull = true)
	public ArrayList<DataResultStatus> statuses;
	
	public static class DataResultStatus implements Serializable, IListRequest.IdentifiedItem
	{
		static final long serialVersionUID = StringHash.Get("DataResultCallStatus");

		@ParserUtils.Data(notnull = true) public Integer id;
		@ParserUtils.Data(notnull = true) public String  name;
		@ParserUtils.Data(notnull = true) public String  status;

		@Override public int getId()
		{
			return ArgumentHasher.Get(getClass(), id);
		}

		@Override public int getModifyId()
		{
			return ArgumentHasher.Get(name, status);
		}
	}

	public DataResultStatus getTypeWithId(Integer id)
	{
		// Uses item.id.equals, so a null argument never matches and reaches the fallback; a null
		// statuses list throws.
		for (DataResultStatus item : statuses) {
			if (item.id.equals(id)) {
				return item;
			}
		}
		// Fallback status for an unknown id
		DataResultStatus item = new DataResultStatus();
		// Built anew on each call, with a localized name and the inqueue status string.
		item.id = 666;
		item.name = ScreenUtils.getStr("status_unknown");
		item.status = "inqueue";
		return item;
	}
}
