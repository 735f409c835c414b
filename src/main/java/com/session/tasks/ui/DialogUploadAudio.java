/*
 * Dialog for reviewing a freshly recorded audio file and uploading it either as a greeting or as a
 * named script. setData starts playback through the shared static Player and sets the title and
 * editor visibility from the event type. Player events arriving in handle then drive the seek bar
 * and the duration label. Save checks the script name, makes sure a player exists so its duration
 * can be read, and calls uploadAudio. That method posts a multipart request, caches the result and
 * announces it with UIScreenRecordAudio.EventAudioHasBeenSent. Closing or detaching releases the
 * player.
 */
package com.session.tasks.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.session.audio.MarkedSeekBar;
import com.session.core.AppConst;
import com.session.core.api.RequestMultipart;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.dialog.ICallbackResult;
import com.session.core.dialog.ProgressDialogView;
import com.session.core.ui.UIEditor;
import com.session.core.utils.PaintsSessia;
import com.session.core.utils.Player;
import com.session.tasks.AudioRecordCacheHelper;
import com.session.tasks.api.ApiUrls;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.ui.recordaudio.UIScreenRecordAudio;
import com.session.tasks.ui.recordaudio.UIWidgetRecordPlay;
import com.garraria.CharsStyler;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.EMethod;
import com.garraria.updater.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class DialogUploadAudio extends AbstractTitleDialogView {
    MarkedSeekBar seekBar;
    TextView textInfo;
    TextView textDur;
    UIEditor edit;
    File mFile;
    DataResultEvents.DataEvent event;
    /**
     * Existing server record for this audio; when present, the upload targets its id instead of
     * creating a new entry.
     */
    DataResultDynamic.DataItemDynamic record;

    public DialogUploadAudio(Context context) {
        super(context);
        addCloseButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing first stops playback, since the player is shared and would otherwise
                // outlive the dialog.
                Player.Release();
                hide();
            }
        });

        addTextButton(ScreenUtils.getStr("save"), Color.parseColor("#62B157")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every event that is not a greeting needs a non-blank name; whitespace alone
                // counts as blank because of the trim.
                if (!event.isRecordIndividualGreeting() && edit.getText().toString().trim().isEmpty()) {
                    edit.setError(ScreenUtils.getStr("recordaudio_script_error"));
                    return;
                } else {
                    edit.setError(null);
                    // The delayed path is taken only when no player exists and the file is on
                    // disk; in all other cases uploadAudio runs at once.
                    if (Player.MP() == null && mFile != null && mFile.exists()) {
                        Player.Prepare(mFile);
                        // Give the player time to prepare before its duration is read
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadAudio();
                            }
                        }, 200);
                        return;
                    }
                }
                // Reached when a player already exists; uploadAudio itself sends nothing for a
                // script with a blank name.
                uploadAudio();
            }
        });
    }

    private void uploadAudio() {
        try {
            // The duration comes in milliseconds and integer division floors it to seconds, so
            // 2500 ms gives 2 and 800 ms gives 0, which the next line raises to 1.
            int dur = Player.MP().getDuration() / 1000;
            if (dur < 1) dur = 1;

            // Playback is stopped before sending, but a player that is not playing is kept.
            if (Player.IsPlaying()) {
                Player.Release();
            }

            // Greetings send no name and script "false"; with a record the URL carries the id read
            // by record.getInteger(0, "id"), otherwise the plain UserAudio URL is used.
            if (event.isRecordIndividualGreeting()) {
                ProgressDialogView.send(getContext(), null, RequestMultipart.INSTANCE, Request.Args(
                        record != null ? ApiUrls.UserAudio(record.getInteger(0, "id")) : ApiUrls.UserAudio(), EMethod.Post,
                        "duration", dur,
                        "script", "false",
                        "file_name", mFile), new ICallbackResult<DataResultDynamic>() {
                    @Override
                    public void onComplete(DataResultDynamic result) {
                        // The server result and the local file are cached before the dialog hides
                        // and the sent event is broadcast.
                        AudioRecordCacheHelper.INSTANCE.SaveCache(result, mFile);
                        hide();
                        EventsUtils.Event(UIScreenRecordAudio.EventAudioHasBeenSent);
                    }
                });
            } else if (edit.getText().toString().trim().length() != 0) {
                ProgressDialogView.send(getContext(), null, RequestMultipart.INSTANCE, Request.Args(
                        record != null ? ApiUrls.UserAudio(record.getInteger(0, "id")) : ApiUrls.UserAudio(), EMethod.Post,
                        "name", edit.getText().toString(),
                        "duration", dur,
                        "script", "true",
                        "file_name", mFile), new ICallbackResult<DataResultDynamic>() {
                    @Override
                    public void onComplete(DataResultDynamic result) {
                        AudioRecordCacheHelper.INSTANCE.SaveCache(result, mFile);
                        hide();
                        EventsUtils.Event(UIScreenRecordAudio.EventAudioHasBeenSent);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure here, including a missing player when its duration is read, is only
            // logged, and the dialog stays open with nothing sent.
            Logger.send(e);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public View getContentView() {
        RelativeLayout canvas = new RelativeLayout(getContext());
        RelativeLayout widget = new UIWidgetRecordPlay(getContext());
        // The literal ids 20, 30, 40 and 50 are what the below() rules refer to, stacking the
        // widgets in that order; changing an id means changing the matching below() call.
        widget.setId(20);
        canvas.addView(widget, LPR.create(RealSizes.d90, RealSizes.d90).centerH().marginTop(RealSizes.d10).get());

        textDur = new TextView(getContext());
        textDur.setId(30);
        textDur.setGravity(Gravity.CENTER);
        PaintsSessia.SetAccent(textDur, 12);
        canvas.addView(textDur, LPR.createWrap().centerH().below(20).marginTop(RealSizes.d10).get());

        seekBar = new MarkedSeekBar(getContext());
        seekBar.setId(40);
        canvas.addView(seekBar, LPR.create(RealSizes.d20).below(30).marginTop(RealSizes.d20).get());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player, so setProgress calls made from handle do not
                // feed back into Player.seekTo.
                if (fromUser) {
                    Player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textInfo = new TextView(getContext());
        textInfo.setId(50);
        PaintsSessia.SetBlack(textInfo, 14);
        textInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        textInfo.setPadding(0, 0, 0, RealSizes.d5);
        textInfo.setText(ScreenUtils.getStr("recordaudio_dialog_text"));
        canvas.addView(textInfo, LPR.createMW().below(40).margins(RealSizes.d20, RealSizes.d10, RealSizes.d20).get());

        edit = new UIEditor(getContext());
        edit.setupTheme(UIEditor.Theme.ACCENT);
        edit.setSingleLine();
        edit.setHintText(ScreenUtils.getStr("recordaudio_script_name"));
        edit.setHintTextColor(Color.parseColor("#999999"));
        edit.setNextAction();
        // The editor fills the width minus d20 margins and sits under the info text, id 50.
        canvas.addView(edit, LPR.create(AppConst.HeightEditor).below(50).margin(RealSizes.d20).get());

        return canvas;
    }

    @Override
    public void createDialogBundle(Bundle state) {

    }

    @Override
    public void setDialogBundle(Bundle state) {

    }

    @Override
    public boolean isCancelable() {
        // Back never dismisses this dialog; it closes only through the close button or a
        // successful upload.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback stops whenever the dialog leaves the window, however it was hidden.
        Player.Release();
    }

    @Override
    public void handle(@NotNull Integer event, Object data) {
        super.handle(event, data);
        // Update events carry the player itself; max and progress are both in milliseconds, so
        // user seeks pass milliseconds to Player.seekTo.
        if (Player.EVENT_UPDATE.equals(event)) {
            Player.IMediaPlayer mp = (Player.IMediaPlayer) data;
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
        } else if (Player.EVENT_PREPARING.equals(event)) {
            Player.IMediaPlayer mp = Player.MP();
            if (mp != null) {
                // The millisecond duration is formatted as a UTC date so no zone offset shifts it;
                // 95000 ms shows 01:35, and only minutes and seconds appear, so 3700000 ms shows
                // 01:40.
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                textDur.setText(CharsStyler.create(ScreenUtils.getStr("recordaudio_duration") + ": ").appendBoldWithSize(sdf.format(new Date(mp.getDuration())), 12).get());
            }
        }
    }

    /**
     * Must run after getContentView, since it writes to edit and textDur; playback of the file
     * starts right away.
     */
    public void setData(DataResultEvents.DataEvent event, File file, DataResultDynamic.DataItemDynamic record) {
        this.record = record;
        this.mFile = file;
        Player.Start(file);
        this.event = event;
        // The name editor is shown only for script events; greetings and other types hide it.
        edit.setVisibility(event.isRecordIndividualScript() ? View.VISIBLE : View.GONE);
        if (event.isRecordIndividualScript()) {
            if (this.record != null) {
                // An existing record pre-fills the editor from its "name" field.
                edit.setText(this.record.getString("", "name"));
            }
        }
        setTitleSize(16);
        setTitle(ScreenUtils.getStr(event.isRecordIndividualGreeting() ? "recordaudio_greetings_complete_title" : "recordaudio_script_complete_title"));
        // The duration label is filled here only if a player already exists; otherwise it waits
        // for EVENT_PREPARING in handle.
        Player.IMediaPlayer mp = Player.MP();
        if (mp != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            textDur.setText(CharsStyler.create(ScreenUtils.getStr("recordaudio_duration") + ": ").appendBoldWithSize(sdf.format(new Date(mp.getDuration())), 12).get());
        }
    }
}
