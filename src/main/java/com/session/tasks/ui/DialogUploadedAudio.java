/*
 * Shows one uploaded recording in a non-cancelable dialog: getContentView builds the name field,
 * playback widget, duration label, seek bar and the record and delete actions, and setData fills
 * them from a dynamic result item and prepares the shared static Player with a cached local file
 * or the web URL. Player progress reaches the dialog through handle, which moves the seek bar and
 * rewrites the duration label while the player is preparing. Because setData writes into views
 * created by getContentView, the content view must exist before setData is called. Leaving the
 * window, or pressing the close button, releases the Player.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.session.audio.MarkedSeekBar;
import com.session.core.AppConst;
import com.session.core.Events;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.dialog.DialogMessage;
import com.session.core.dialog.ICallbackResult;
import com.session.core.dialog.ProgressDialogView;
import com.session.core.ui.UIEditor;
import com.session.core.utils.OnDelayedClick;
import com.session.core.utils.PaintsSessia;
import com.session.core.utils.Player;
import com.session.tasks.AudioRecordCacheHelper;
import com.session.tasks.api.RequestDeleteUserAudio;
import com.session.tasks.ui.recordaudio.UIScreenRecordAudio;
import com.session.tasks.ui.recordaudio.UIWidgetRecordPlay;
import com.garraria.CharsStyler;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.io.IO;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class DialogUploadedAudio extends AbstractTitleDialogView {
	UIEditor edit;
	TextView textDur;
	MarkedSeekBar seekBar;
	TextView textInfo;
	LinearLayout linearButtons;
	TextView textRecord, textDelete;
	/**
	 * Set by setData; the record and delete actions read it when clicked, so setData must have run
	 * before either can work.
	 */
	DataResultDynamic.DataItemDynamic data;
	
	/**
	 * Fills the fields and starts preparing playback before the dialog is shown.
	 */
	public static void Show(Context context, DataResultDynamic.DataItemDynamic data){
		DialogUploadedAudio dialog = new DialogUploadedAudio(context);
		dialog.setData(data);
		dialog.show();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Release happens whenever the dialog leaves the window, which also covers the OK button,
		// since that button only hides.
		Player.Release();
	}
	
	public DialogUploadedAudio(Context context) {
		super(context);
		// Close releases playback before hiding, while the OK button below only hides and leaves
		// the release to onDetachedFromWindow.
		addCloseButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Player.Release();
				hide();
			}
		});
		addTextButton(ScreenUtils.getStr("ok").toUpperCase(), AppConst.ColorButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	@Override
	public View getContentView() {
		RelativeLayout relContainer = new RelativeLayout(getContext());
		
		edit = new UIEditor(getContext());
		edit.setupAccentColors();
		edit.setSingleLine();
		// The ids 10 to 50 chain the rows through below(...), so each view sits under the one with
		// the previous id; changing an id without its matching below reference breaks the
		// stacking.
		edit.setId(10);
		edit.setHintText(ScreenUtils.getStr("recordaudio_script_name"));
		relContainer.addView(edit, LPR.create(AppConst.HeightEditor).margins(RealSizes.d20, RealSizes.d10, RealSizes.d20).get());
		
		UIWidgetRecordPlay uiWidget = new UIWidgetRecordPlay(getContext());
		uiWidget.setId(20);
		relContainer.addView(uiWidget, LPR.create(RealSizes.d90, RealSizes.d90).centerH().below(10).marginTop(RealSizes.d10).get());
		
		textDur = new TextView(getContext());
		textDur.setId(30);
		textDur.setGravity(Gravity.CENTER);
		PaintsSessia.SetAccent(textDur, 12);
		relContainer.addView(textDur, LPR.createWrap().centerH().below(20).marginTop(RealSizes.d10).get());
		
		seekBar = new MarkedSeekBar(getContext());
		seekBar.setId(40);
		relContainer.addView(seekBar, LPR.create(RealSizes.d20).below(30).marginTop(RealSizes.d20).get());

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek the player; progress set from handle on each update arrives
				// with fromUser false and is ignored, so the player is not sent back to the
				// position it just reported.
				if (!fromUser)
					return;
				Player.seekTo(progress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		textInfo = new TextView(getContext());
		textInfo.setId(50);
		PaintsSessia.SetBlack(textInfo, 14);
		textInfo.setGravity(Gravity.CENTER_HORIZONTAL);
		textInfo.setPadding(0, 0, 0, RealSizes.d5);
		textInfo.setText(ScreenUtils.getStr("recordaudio_list_popup_description"));
		relContainer.addView(textInfo, LPR.createMW().below(40).margins(RealSizes.d20, RealSizes.d10, RealSizes.d20).get());
		
		linearButtons = new LinearLayout(getContext());
		relContainer.addView(linearButtons, LPR.createMW().below(50).get());

		textRecord = new TextView(getContext());
		textRecord.setGravity(Gravity.CENTER);
		textRecord.setText(ScreenUtils.getStr("recordaudio_list_popup_record").toUpperCase());
		Paints.SetText(textRecord, "OpenSans-Bold.ttf", 12, 0xffd55745);
		// Record and delete share the row equally through weights of 0.5 each.
		linearButtons.addView(textRecord, LPL.create(LPL.MATCH, RealSizes.d44).weight(0.5f).get());
		textRecord.setOnClickListener(new OnDelayedClick() {
			@Override
			public void onDelayClick() {
				// Hides the dialog first, then asks the content area to open the record screen for
				// this same item, so re-recording starts from its data.
				hide();
				EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenRecordAudio.Create(getContext(), data));
			}
		});
		
		textDelete = new TextView(getContext());
		textDelete.setGravity(Gravity.CENTER);
		textDelete.setText(ScreenUtils.getStr("recordaudio_list_popup_delete").toUpperCase());
		Paints.SetText(textDelete, "OpenSans-Bold.ttf", 12, 0xffd55745);
		linearButtons.addView(textDelete, LPL.create(LPL.MATCH, RealSizes.d44).weight(0.5f).get());
		textDelete.setOnClickListener(new OnDelayedClick() {
			@Override
			public void onDelayClick() {
				// Asks for confirmation first; only "yes" sends the delete request with the item's
				// id (0 when the item has none), while "no" has no listener and only dismisses the
				// confirmation.
				DialogMessage.show(	getContext(), ScreenUtils.getStr("warning"), ScreenUtils.getStr("recordaudio_list_popup_delete_confirmation"),
							true, ScreenUtils.getStr("yes").toUpperCase(), new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ProgressDialogView.send(	getContext(), null, RequestDeleteUserAudio.INSTANCE, Request.Args(data.getInteger(0, "id")),
											new ICallbackResult<DataResultDynamic>() {
												@Override
												public void onComplete(DataResultDynamic result) {
													// The dialog closes once the request completes; the
													// result itself is not inspected.
													hide();
												}
											});
								}
						}, ScreenUtils.getStr("no").toUpperCase(), null);
				
			}
		});

		return relContainer;
	}
	
	@Override
	public void handle(@NotNull Integer action, Object data) {
		super.handle(action, data);
		if (Player.EVENT_UPDATE.equals(action)){
			Player.IMediaPlayer player = (Player.IMediaPlayer) data;
			// Range and position come straight from the player, so the progress values the
			// listener passes to Player.seekTo are in the player's own units.
			seekBar.setMax(player.getDuration());
			seekBar.setProgress(player.getCurrentPosition());
			
		} else if (Player.EVENT_PREPARING.equals(action)) {
			// While preparing, the label is rebuilt from the player's duration, which is passed to
			// Date and so treated as milliseconds, replacing the text setData built from the
			// item's seconds.
			Player.IMediaPlayer player = Player.MP();
			if (player != null){
				SimpleDateFormat df = new SimpleDateFormat("mm:ss");
				// UTC keeps the duration, formatted as an instant after the epoch, from being
				// shifted by the device's zone offset; 75000 ms prints "01:15".
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				textDur.setText(CharsStyler.create(ScreenUtils.getStr("recordaudio_duration") + ": ").appendBoldWithSize(df.format(new Date(player.getDuration())), 12).get());
			}
		}
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public void createDialogBundle(Bundle bundle) {
	}
	
	@Override
	public void setDialogBundle(Bundle bundle) {
	}
	
	public void setData(DataResultDynamic.DataItemDynamic item) {
		this.data = item;
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		item.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "created_date");
		// A missing duration gives 0 and shows "00:00"; a missing script flag counts as a script.
		int duration = item.getInteger(0, "duration");
		boolean isScript = item.getBoolean(true, "script");
		// Seconds are scaled to milliseconds for Date, so a duration of 75 becomes 75000 and
		// prints "01:15".
		textDur.setText(CharsStyler.create().appendBoldWithSize(ScreenUtils.getStr("recordaudio_duration") + ": " + df.format(new Date(duration * 1000)), 12).get());
		
		// prefer the locally cached recording over the web file
		String web = item.getString("", "file_for_web");
		// The saved-records map is keyed by the web URL and holds a file name under the "record"
		// store; the local file is used only when the key exists and that file is still on disk,
		// otherwise playback uses the URL.
		if (AudioRecordCacheHelper.INSTANCE.getSavedRecords().get().containsKey(web)){
			if (IO.FileFromStoreAndName("record", AudioRecordCacheHelper.INSTANCE.getSavedRecords().get().get(web)).exists())
				Player.Prepare(IO.FileFromStoreAndName("record", AudioRecordCacheHelper.INSTANCE.getSavedRecords().get().get(web)));
			else
				Player.Prepare(web);
		} else {
			Player.Prepare(web);
		}
		
		edit.setText(CharsStyler.create().append(item.getString("", "name"), 14, 0xff000000).get());
		// The name is shown read-only and only for scripts; greetings hide the field and get their
		// own title.
		edit.setEnabled(false);
		edit.setVisibility(isScript ? View.VISIBLE : View.GONE);
		setTitleSize(16);
		setTitle(ScreenUtils.getStr(isScript ? "recordaudio_list_script" : "recordaudio_list_greeting"));
	}
}
