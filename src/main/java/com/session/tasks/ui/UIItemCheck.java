/*
 * Row for a single-choice list: each row shows a name and a checkbox, draws a bottom divider and
 * has a fixed height. A click checks its own item, then walks the enclosing UIArrayRecycle's
 * adapter to uncheck every other DataItemCheck, so after a click only the clicked item is checked.
 * getSelection reads that state back as a position among the check items.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.session.core.ui.RippleContainer;
import com.session.core.ui.UICheckBox;
import com.session.tasks.data.DataItemCheck;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

public class UIItemCheck extends RippleContainer implements ListVisualizer.ListItemView<DataItemCheck>, ListVisualizer.ItemView<DataItemCheck> {
	static Paint paintLine = new Paint(){{setColor(0xffeeeeee);setStrokeWidth(RealSizes.d1);}};

	DataItemCheck data;
	TextView textView;
	UICheckBox checkBox;
	Rect rect = new Rect();
	
	// index of the checked item among the DataItemCheck entries
	public static Integer getSelection(UIArrayRecycle recycle){
		// Counts only DataItemCheck entries, so headers or other items do not shift the result;
		// for [header, A, B checked] it returns 1, and with nothing checked it returns the number
		// of DataItemCheck entries.
		Integer index = 0;
		for (Object item: recycle.getAdapter())
			if (!(item instanceof DataItemCheck))
				continue;
			else if (((DataItemCheck)item).isChecked)
				break;
			else
				index++;
		return index;
	}
	
	public UIItemCheck(Context context) {
		super(context);
		
		setBackgroundColor(-1);
		
		textView = new TextView(context);
		Paints.SetText(textView, "OpenSans-Regular.ttf", 16, 0xff000000);
		addView(textView, LPR.createWrap().centerV().margins(RealSizes.d16, 0, RealSizes.d40).get());
		
		checkBox = new UICheckBox(context);
		addView(checkBox, LPR.create(RealSizes.d20, RealSizes.d20).marginRight(RealSizes.d16).centerV().right().get());
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.isChecked = true;
				checkBox.setChecked(true, true);
				((UIArrayRecycle)getParent().getParent()).changeAdapter(new UIArrayRecycle.DataChanger() {
					@Override
					public void changeData(Object item) {
						if (	item instanceof DataItemCheck &&
								item != data)
							((DataItemCheck)item).isChecked = false;
						
					}
				});
			}
		});
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, as a d1-high strip along the bottom edge.
		rect.set(0, getMeasuredHeight() - RealSizes.d1, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRect(rect, paintLine);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to d56 whatever the parent offers; width is measured normally.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d56, MeasureSpec.EXACTLY));
	}
	
	@Override
	public void actualizeData(DataItemCheck data) {
		// Only rebinds the item; the text and checkbox keep their current look.
		this.data = data;
		
	}

	@Override
	public void changeData(DataItemCheck data) {
		this.data = data;
		textView.setText(data.name);
		checkBox.setChecked(data.isChecked, true);	
	}
	
	@Override
	public void setData(int index, DataItemCheck data) {
		this.data = data;
		textView.setText(data.name);
		// Same as changeData except that the checkbox gets false as its second argument, where
		// changeData and the click pass true.
		checkBox.setChecked(data.isChecked, false);	
	}
}
