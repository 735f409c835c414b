/*
 * List row that shows a DescriptionItem's text in black on a white background with d16 padding on
 * every side; setData only replaces the text, so each rebinding reuses the same TextView.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.tasks.data.DescriptionItem;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.updater.ListVisualizer;

public class UIItemDescription extends RelativeLayout implements ListVisualizer.ListItemView<DescriptionItem> {
	TextView textDesc;
	
	public UIItemDescription(Context context) {
		super(context);
		
		setBackgroundColor(-1);
		
		textDesc = new TextView(context);
		Paints.SetText(textDesc, "OpenSans-Regular.ttf", 14, 0xff000000);
		textDesc.setPadding(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16);
		addView(textDesc);
	}

	@Override
	public void setData(int index, DescriptionItem data) {
		textDesc.setText(data.text);
	}
}
