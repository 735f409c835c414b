/*
 * Instruction entry for UIItemInstruction, made of a title and any number of text lines.
 */
package com.session.tasks.data;

import com.session.tasks.ui.UIItemInstruction;
import com.garraria.ArgumentHasher;
import com.garraria.updater.IListRequest;
import com.garraria.updater.ListVisualizer;

import java.util.Arrays;

@ListVisualizer.RegisteredView(view = UIItemInstruction.class)
public class DataItemInstruction implements IListRequest.IdentifiedItem
{
	public String   title;
	public String[] texts;
	
	public DataItemInstruction(String title, String... texts)
	{
		this.title = title;
		this.texts = texts;
	}
	
	/**
	 * Derived from the class alone, so all instances share one id.
	 */
	@Override public int getId()
	{
		return ArgumentHasher.Get(getClass());
	}
	
	/**
	 * The texts array is passed as a list view; a null array throws in Arrays.asList.
	 */
	@Override public int getModifyId()
	{
		return ArgumentHasher.Get(title, Arrays.asList(texts));
	}
}
