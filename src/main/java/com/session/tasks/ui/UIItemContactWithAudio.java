/*
 * List row pairing a contact with a chosen audio: the contact block sits above a d40 strip that
 * shows the selected audio's name and a button opening a chooser dialog. The chooser lists
 * data.audioList.items with section headers and marks the entry at data.selection; on OK it writes
 * the position of the selected entry back into data.selection and refreshes the strip through
 * changeData. dispatchDraw paints the white card and its dividers and leaves a d4 gap at the
 * bottom. Closing the chooser pauses and closes the shared Player.
 */
package com.session.tasks.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.data.DataItemTitleCenter;
import com.session.core.dialog.AbstractDialogView;
import com.session.core.dialog.DialogArrayList;
import com.session.core.utils.OnDelayedClick;
import com.session.core.utils.PaintsSessia;
import com.session.core.utils.Player;
import com.session.tasks.TaskDrawableIds;
import com.session.tasks.data.DataItemContactWithAudio;
import com.session.tasks.data.DataResultAudioList;
import com.garraria.CharsStyler;
import com.garraria.DrawableUtils;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.image.ResourceBitmaps;
import com.garraria.recycle.DataItemSpace;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@SuppressLint("ResourceType")
public class UIItemContactWithAudio extends EventsUtils.BindedRelativeLayout implements ListVisualizer.ListItemView<DataItemContactWithAudio>, ListVisualizer.ItemView<DataItemContactWithAudio> {
	static Paint paintWhite = new Paint(){{setColor(0xffffffff);}};
	static Paint paintLine = new Paint(){{setColor(0xffeeeeee);setStrokeWidth(RealSizes.d1);}};

	DataItemContactWithAudio data;
	UIItemContact uiContact;
	RelativeLayout frameAudio;
	TextView button;
	TextView textAudio;
	Rect rect = new Rect();

	public UIItemContactWithAudio(Context context) {
		super(context);
		
		uiContact = new UIItemContact(context);
		uiContact.hideCallButton();
		// Ids are scoped by parent for RelativeLayout rules: uiContact's id 1 anchors frameAudio
		// here, while the button's id 1 inside frameAudio anchors textAudio's leftOf(1).
		uiContact.setId(1);
		uiContact.setHasBackground(false);
		addView(uiContact, LPR.createMW().get());
		
		frameAudio = new RelativeLayout(context);
		frameAudio.setId(2);
		addView(frameAudio, LPR.create(RealSizes.d40).below(1).get());
		
		button = new TextView(context);
		button.setId(1);
		Paints.SetText(button, "OpenSans-Bold.ttf", 10, 0xff9266e4);
		button.setText(ScreenUtils.getStr("select").toUpperCase());
		button.setPadding(RealSizes.d16, 0, RealSizes.d16, 0);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(DrawableUtils.Ripple(0x00ffffff, 0x444f47d7, 0));
		frameAudio.addView(button, LPR.create(LPR.WRAP, LPR.MATCH).right().get());
		
		// Empty d4 spacer under frameAudio; dispatchDraw leaves it unpainted, so each row ends
		// with a gap.
		View itemLine = new View(context);
		addView(itemLine, LPR.create(RealSizes.d4).below(2).get());
		
		ImageLayout audioIcon = new ImageLayout(getContext());
		audioIcon.is_clear_on_detach = false;
		audioIcon.setOpaque(false);
		audioIcon.Set(ResourceBitmaps.get(TaskDrawableIds.audioicon), false);
		frameAudio.addView(audioIcon, LPR.create(RealSizes.d20, RealSizes.d20).margins(RealSizes.d16, RealSizes.d11).get());
		
		textAudio = new TextView(context);
		PaintsSessia.SetBlack(textAudio, 12);
		textAudio.setPadding(0, 0, RealSizes.d5, 0);
		textAudio.setGravity(Gravity.CENTER_VERTICAL);
		// Ends at the button's left edge and starts after a d45 margin, past the icon's d16 margin
		// and d20 width.
		frameAudio.addView(textAudio, LPR.create().leftOf(1).marginLeft(RealSizes.d45).get());

		button.setOnClickListener(new OnDelayedClick() {
			@Override
			public void onDelayClick() {
				final DialogArrayList dialog = new DialogArrayList(getContext());
				ArrayList<Object> dataItems = new ArrayList<Object>();
				
				// index follows the position in audioList.items, not in dataItems, so it still
				// matches data.selection after headers are added.
				Integer index = 0;
				Boolean isHeaderx = false;
				
				// insert a section header whenever the list switches between user records and scripts
				for (DataResultAudioList.DataResultAudio audio: data.audioList.items){
					audio.isSelected = data.selection.equals(index++);
					// Headers appear only on switches: [user, user, script] gets the records title
					// before the first user item and the scripts title before the script, while a
					// list that starts with scripts gets no header before them.
					if (audio.isUserScript) {
						if (!isHeaderx){
							isHeaderx = true;
							dataItems.add(new DataItemTitleCenter(ScreenUtils.getStr("recordaudio_list_title"), 0xffeeeeee));
							dataItems.add(new DataItemSpace(RealSizes.d10));
						}
					} else {
						if (isHeaderx){
							isHeaderx = false;
							dataItems.add(new DataItemTitleCenter(ScreenUtils.getStr("recordaudio_list_scripts"), 0xffeeeeee));
							dataItems.add(new DataItemSpace(RealSizes.d10));
						}
					}
					dataItems.add(audio);
				}
				
				// Height covers at most six rows of d60, with headers and spacers counted as rows.
				dialog.setData(dataItems, Math.min(dataItems.size(), 6) * RealSizes.d60);
				dialog.setTitle(ScreenUtils.getStr("select_audio"));
				dialog.addTextButton(ScreenUtils.getStr("ok").toUpperCase()).setOnClickListener(new OnDelayedClick() {
					@Override
					public void onDelayClick() {
						// Counts only audio entries, skipping headers and spacers, so the result
						// is again a position in audioList.items; with no entry selected it equals
						// the number of entries.
						Integer index = 0;
						for (Object item: dialog.getListView().getAdapter())
							if (!(item instanceof DataResultAudioList.DataResultAudio))
								continue;
							else if (((DataResultAudioList.DataResultAudio)item).isSelected)
								break;
							else
								index++;

						data.selection = index;
						changeData(data);
						dialog.hide();
					}
				});
				dialog.setCloseCallback(new AbstractDialogView.ICloseCallback() {
					@Override
					public void onClose() {
						Player.Pause();
						Player.Close();
					}
				});
				dialog.show();
			}
		});
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// White fills everything but the bottom d4, leaving the spacer unpainted.
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight() - RealSizes.d4);
		canvas.drawRect(rect, paintWhite);
		super.dispatchDraw(canvas);
		
		int left = 0;
		// d44 from the bottom is the top of frameAudio (the d40 strip plus the d4 spacer), so the
		// horizontal line separates the contact from the audio strip; the vertical line marks the
		// button's left edge, from d5 to d35 below that top.
		int top = getMeasuredHeight() - RealSizes.d44;
		int right = getMeasuredWidth() - button.getMeasuredWidth();

		canvas.drawLine(left, top, getMeasuredWidth(), top, paintLine);
		canvas.drawLine(right, top + RealSizes.d5, right, top + RealSizes.d35, paintLine);
	}

	@Override
	public void actualizeData(DataItemContactWithAudio data) {
		this.data = data;
		
	}

	@Override
	public void changeData(DataItemContactWithAudio data) {
		this.data = data;
		// An out-of-range selection or a missing list throws here and is caught, which leaves the
		// previous text in place.
		try{
			textAudio.setText(CharsStyler.create().appendBoldWithSize(ScreenUtils.getStr("audio") + ": ", 12).append(data.audioList.items.get(data.selection).name).get());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setData(int index, DataItemContactWithAudio data) {
		this.data = data;
		// uiContact binds the contact, and changeData then fills the audio line.
		uiContact.setData(index, data.contact);
		changeData(data);
	}

	/**
	 * Events are ignored.
	 */
	@Override
	public void handle(@NotNull Integer action, Object data) {
	}
}
