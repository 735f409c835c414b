/*
 * List row for choosing several contacts: setData lays out the name, phone and avatar next to a
 * check mark, changeData refreshes only the mark, and getSelections gathers the contact ids of the
 * checked items. The checked flag is read from each item and not changed here.
 */
package com.session.tasks.ui;

import android.content.Context;

import com.session.core.ui.UIItemSmall;
import com.session.core.utils.BitmapHelper;
import com.session.tasks.data.DataItemContactCheck;
import com.garraria.RealSizes;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;
import java.util.Collections;

public class UIItemContactCheck extends UIItemSmall implements ListVisualizer.ListItemView<DataItemContactCheck>, ListVisualizer.ItemView<DataItemContactCheck> {
	DataItemContactCheck data;
	CheckMarkView checkBox;
	
	public static ArrayList<Integer> getSelections(UIArrayRecycle recycle){
		ArrayList<Integer> selection = new ArrayList<Integer>();
		ArrayList<DataItemContactCheck> dataItems = new ArrayList<DataItemContactCheck>();
		
		for (Object item: recycle.getAdapter())
			if (	item instanceof DataItemContactCheck &&
					((DataItemContactCheck)item).isChecked)
				dataItems.add((DataItemContactCheck) item);
		
		// Order comes from DataItemContactCheck's own comparison, not from list position, and the
		// ids are returned in that order.
		Collections.sort(dataItems);
		
		for (DataItemContactCheck item: dataItems)
			selection.add(item.contact.id);
		
		return selection;
	}

	@Override
	public void actualizeData(DataItemContactCheck data) {
		// Rebinds the item without touching the views.
		this.data = data;
	}

	@Override
	public void changeData(DataItemContactCheck data) {
		this.data = data;
		checkBox.setChecked(data.isChecked, true);
	}
	
	@Override
	public void setData(int index, DataItemContactCheck data) {
		this.data = data;
		ArrayList<DataItemSmall> dataItems = new ArrayList<DataItemSmall>();
		// Two text rows: the name at size 16, then the phone in grey with d5 extra top padding.
		dataItems.add(new DataItemSmall(){{
			text = data.contact.getName();
			fontsize = 16;
		}});
		dataItems.add(new DataItemSmall(){{
			text = data.contact.phone;
			paddingTop = RealSizes.d5;
			fontcolor = 0xffaaaaaa;
		}});
		setData(true, null, dataItems, null, null, false);
		BitmapHelper.Load(getImageView(), data.contact);
		checkBox.setChecked(data.isChecked, false);
	}
	
	public UIItemContactCheck(Context context) {
		super(context);
		// Lets the framework call this layout's own onDraw, which a ViewGroup skips by default.
		setWillNotDraw(false);
		
		checkBox = new CheckMarkView(context);
		addView(checkBox, LPR.create(RealSizes.d20, RealSizes.d20).marginRight(RealSizes.d16).centerV().right().get());
	}
}
