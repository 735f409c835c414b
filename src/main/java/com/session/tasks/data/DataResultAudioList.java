/*
 * Parsed response holding a required list of audio entries, each shown through UIItemSelectAudio.
 * Each entry also carries a selection flag and a user-script marker, and the parser does not fill
 * either of them.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemSelectAudio;
import com.garraria.ArgumentHasher;
import com.garraria.StringHash;
import com.garraria.parser.ParserUtils;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;
import com.garraria.updater.ResponceData;

import java.util.ArrayList;

public class DataResultAudioList extends ResponceData
{
	static final long serialVersionUID = StringHash.Get("DataResultAudioList");
	
	@ParserUtils.Data(notnull = true)public ArrayList<DataResultAudio> items;
	
	@ListVisualizer.RegisteredView(view = UIItemSelectAudio.class)
	public static class DataResultAudio implements IListRequest.IdentifiedItem
	{
		static final long serialVersionUID = StringHash.Get("DataResultAudio");
		@ParserUtils.Data(notnull = true) public Integer id;
		@ParserUtils.Data(notnull = true) public String  name;
		@ParserUtils.Data(notnull = true) public String  path_web;
		/**
		 * Optional; when it is null the entry lists no contacts, and DataItemContactWithAudio
		 * checks for that before searching.
		 */
		@ParserUtils.Data public ArrayList<Integer> contacts_ids;
		public boolean isSelected = false;
		public boolean isUserScript;
		
		/**
		 * isUserScript is part of the id, so a user script and a regular entry with the same id
		 * count as distinct items.
		 */
		@Override public int getId()
		{
			return ArgumentHasher.Get(getClass(), id, isUserScript);
		}
		
		@Override public int getModifyId()
		{
			return ArgumentHasher.Get(name, path_web, isSelected, contacts_ids);
		}
	}
}
