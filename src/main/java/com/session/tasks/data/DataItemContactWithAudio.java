/*
 * Pairs a contact with an audio list for UIItemContactWithAudio and stores in selection the index
 * of the first audio whose contacts_ids include the contact.
 */
package com.session.tasks.data;

import com.session.core.data.DataResultContacts;
import com.session.tasks.ui.UIItemContactWithAudio;
import com.garraria.StringHash;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemContactWithAudio.class)
public class DataItemContactWithAudio
{
	static final long serialVersionUID = StringHash.Get("DataItemContactWithAudio");
	
	/**
	 * Stays 0 when no audio lists the contact, so the first entry is chosen by default; if only
	 * the third entry lists it, the loop sets 2.
	 */
	public Integer selection = 0;
	public DataResultContacts.DataContact contact;
	public DataResultAudioList audioList;

	public DataItemContactWithAudio(DataResultContacts.DataContact contact, DataResultAudioList audioList)
	{
		this.contact = contact;
		this.audioList = audioList;
		
		// Find the first audio assigned to this contact
		int index = 0;
		for (DataResultAudioList.DataResultAudio item : audioList.items) {
			if (item.contacts_ids != null && item.contacts_ids.indexOf(contact.id) != -1) {
				selection = index;
				break;
			}
			index++;
		}
	}
}
