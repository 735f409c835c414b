/*
 * Runs the audio recording screen for a greeting or a script event. The red start button checks
 * the microphone permission, swaps to the stop button and, 300 ms later, starts an
 * AudioRecorderHelper that writes record.wav. Meanwhile a RepeatingTask shows the elapsed time and
 * stops the recording after three minutes. Stopping releases the recorder and, if the file exists,
 * opens DialogUploadAudio with the event, file and optional record. isBlocked holds off stop for
 * the first second of a recording and holds off both start and stop while the upload dialog is
 * open. While attached, the screen is registered as an activity handler; it fetches the full event
 * and closes the task when EventAudioHasBeenSent arrives.
 */
package com.session.tasks.ui.recordaudio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.Events;
import com.session.core.api.RequestProfileKt;
import com.session.core.dialog.AbstractDialogView;
import com.session.core.dialog.DialogSendRequestKt;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.ui.UIScreenError;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.BaseScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.core.ui.shell.nav.IScreenOnKeyBack;
import com.session.core.utils.PaintsSessia;
import com.session.core.utils.PermissionHelper;
import com.session.tasks.AudioRecorderHelper;
import com.session.tasks.TaskDrawableIds;
import com.session.tasks.api.RequestEvent;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.ui.DialogUploadAudio;
import com.session.tasks.ui.screen.UIScreenEventClose;
import com.garraria.AbstractActivity;
import com.garraria.AnimationUtils;
import com.garraria.DrawableUtils;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.RepeatingTask;
import com.garraria.ScreenUtils;
import com.garraria.io.IO;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.Request;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint("ResourceType")
public class UIScreenRecordAudio extends BaseScreen implements AudioRecorderHelper.VisualizerCallback, IScreenOnKeyBack, AbstractActivity.ActivityHandler, IScreenGetUrl
{
    TextView textInfo;
    TextView text;
    ResourceImageLayout imageBaba;
    RelativeLayout sliderContainer;
    RelativeLayout stopContainer;
    TextView textTimer;
    UIAudioRecordVisualizer visualizer;
    RelativeLayout frameButton;
    TextView textRecord;
    ImageLayout imageRecord;
    ImageLayout imageRecordStart;

    /**
     * Non-null from the start of a recording attempt until stop or a failed start releases it.
     * isBlockBack, both click handlers and stop all check it.
     */
    private AudioRecorderHelper mRecorder = null;
    private File mFile = null;
    DataResultEvents.DataEvent event;
    DataResultDynamic.DataItemDynamic record;
    /**
     * Rejects a call to start made while a recorder is still being set up; it is cleared whether
     * setup succeeded or failed.
     */
    boolean isRequestCLick = false;
    Long startTime;
    boolean isBlocked = false;
    /**
     * Server copy of event, loaded on attach and used only by the reply icon. It stays equal to
     * event when event has no id or the request fails.
     */
    DataResultEvents.DataEvent eventfull;

    /**
     * Formats elapsed milliseconds as minutes and seconds, so 75000 ms shows as 01:15.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

    {
        // the formatter shows elapsed time, so no local time zone offset may be applied
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    RepeatingTask service = new RepeatingTask()
    {
        @Override
        public void process()
        {
            // Relies on startTime, which start sets before launching this task.
            textTimer.setText(formatter.format(new Date(System.currentTimeMillis() - startTime)));

            // 60 * 3 * 1000 = 180000 ms, so the first tick past three minutes calls stop, which
            // also halts this task.
            if(System.currentTimeMillis() - startTime > 60L * 3 * 1000)
                stop();
        }

        @Override
        public int getTimeout()
        {
            return 1000;
        }
    };

    /**
     * Greeting mode passes !isGreeting to createFakeRecordAudioEvent and no record. Any
     * construction failure is logged, and an error screen is returned instead.
     */
    public static View Create(final Context context, boolean isGreeting)
    {
        try
        {
            return new UIScreenRecordAudio(context, DataResultEvents.DataEvent.createFakeRecordAudioEvent(!isGreeting), null);
        }
        catch(Exception ex)
        {
            Logger.send(ex);
            return new UIScreenError(context);
        }
    }

    public static View Create(final Context context, DataResultEvents.DataEvent event)
    {
        try
        {
            return new UIScreenRecordAudio(context, event, null);
        }
        catch(Exception ex)
        {
            Logger.send(ex);
            return new UIScreenError(context);
        }
    }

    public static View Create(final Context context, DataResultDynamic.DataItemDynamic record)
    {
        try
        {
            // The record's "script" flag, defaulting to true, is inverted the same way isGreeting
            // is in the first overload. The record is kept for the upload dialog and the change
            // URL.
            DataResultEvents.DataEvent event = DataResultEvents.DataEvent.createFakeRecordAudioEvent(!record.getBoolean(true, "script"));
            return new UIScreenRecordAudio(context, event, record);
        }
        catch(Exception ex)
        {
            Logger.send(ex);
            return new UIScreenError(context);
        }
    }

    public UIScreenRecordAudio(final Context context, final DataResultEvents.DataEvent event, DataResultDynamic.DataItemDynamic record)
    {
        super(context);

        this.record = record;
        this.event = event;
        setBackgroundColor(0xFFFFFFFF);
        textInfo = new TextView(context);
        // IDs 1 and 3 let imageBaba be laid out below the info text and above the body text.
        textInfo.setId(1);
        textInfo.setGravity(Gravity.CENTER);
        textInfo.setText(ScreenUtils.getStr(event.isRecordIndividualGreeting() ? "recordaudio_greetings_info" : "recordaudio_script_info"));
        PaintsSessia.SetAccent(textInfo, 18);
        addView(textInfo, LPR.create(RealSizes.intSize90).margins(RealSizes.intSize30, 0, RealSizes.intSize30).get());

        text = new TextView(context);
        text.setId(3);
        // Without a cached profile, the literal "%name%" is put into the greeting text.
        String name = RequestProfileKt.getRequestProfile().hasCache() ? RequestProfileKt.getRequestProfile().getCacheData().getUsername() : "%name%";
        text.setText(event.isRecordIndividualGreeting() ? String.format(ScreenUtils.getStr("recordaudio_greetings_text"), name) : ScreenUtils.getStr("recordaudio_script_text"));
        PaintsSessia.SetBlack(text, 16);
        addView(text, LPR.createMW().bottom().margins(RealSizes.intSize30, RealSizes.intSize10, RealSizes.intSize30, RealSizes.intSize90).get());

        imageBaba = new ResourceImageLayout(context);
        imageBaba.setId(2);
        addView(imageBaba, LPR.create().below(1).above(3).margins(RealSizes.intSize20, 0, RealSizes.intSize20).get());
        imageBaba.setResource("baba_record_webp", false);

        frameButton = new RelativeLayout(context);
        frameButton.setBackgroundColor(0xFF613BFE);
        addView(frameButton, LPR.create(RealSizes.intSize70).bottom().get());

        int sizeButton = RealSizes.intSize46;
        int marginSlider = RealSizes.intSize2;
        int sizeSlider = RealSizes.intSize130;

        // stopContainer and sliderContainer sit in the same centred spot. sliderContainer is added
        // later and so lies on top; visibility and the fades decide which one is seen.
        stopContainer = new RelativeLayout(context);
        frameButton.addView(stopContainer, LPR.create(sizeSlider, sizeButton).center().get());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            stopContainer.setBackground(DrawableUtils.Round(0x22FFFFFF, sizeButton / 2));
        else
            stopContainer.setBackgroundDrawable(DrawableUtils.Round(0x22FFFFFF, sizeButton / 2));

        visualizer = new UIAudioRecordVisualizer(context);


        RelativeLayout stopLayout = new RelativeLayout(context);
        imageRecord = new ImageLayout(context);
        imageRecord.setId(4);
        imageRecord.Set(TaskDrawableIds.record_audio_stop, false);
        stopLayout.addView(imageRecord, LPR.create(RealSizes.intSize45, RealSizes.intSize45).centerV().get());
        textTimer = new TextView(context);
        textTimer.setText("00:00");
        PaintsSessia.SetWhite(textTimer, 16);
        textTimer.setPadding(0, 0, RealSizes.intSize10, 0);
        textTimer.setGravity(Gravity.CENTER_VERTICAL);
        stopLayout.addView(textTimer, LPR.create(LPR.WRAP, LPR.MATCH).marginLeft(RealSizes.intSize40).get());
        stopContainer.addView(stopLayout, LPR.createWrap().center().get());

        stopContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Stop runs only when permission is granted and a recorder exists, and stop itself
                // still returns early while isBlocked is set.
                PermissionHelper.INSTANCE.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean) {
                        if(aBoolean && mRecorder != null)
                            stop();
                        return null;
                    }
                });
            }
        });
        sliderContainer = new RelativeLayout(context);
        frameButton.addView(sliderContainer, LPR.create(sizeSlider, sizeButton).center().get());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            sliderContainer.setBackground(DrawableUtils.Round(0xFFFF0000, sizeButton / 2));
        else
            sliderContainer.setBackgroundDrawable(DrawableUtils.Round(0xFFFF0000, sizeButton / 2));

        sliderContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PermissionHelper.INSTANCE.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean)
                    {
                        // mRecorder == null keeps a second tap from starting another recording.
                        // start is delayed 300 ms, which is past the end of the 250 ms fades.
                        if(aBoolean && mRecorder == null)
                        {
                            AnimationUtils.fadeout(sliderContainer, 250);
                            AnimationUtils.fadein(stopContainer, 250);

                            postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    start();
                                }
                            }, 300);
                        }
                        return null;
                    }
                });
            }
        });
        RelativeLayout sliderLayout = new RelativeLayout(context);

        imageRecordStart = new ImageLayout(context);
        imageRecordStart.Set(TaskDrawableIds.record_audio, false);
        sliderLayout.addView(imageRecordStart, LPR.create(RealSizes.intSize45, RealSizes.intSize45).centerV().get());

        textRecord = new TextView(context);

        Paints.SetText(textRecord, "OpenSans-Bold.ttf", 14, 0xFFFFFFFF);
        textRecord.setText(ScreenUtils.getStr("recordaudio_button"));
        textRecord.setPadding(0, 0, RealSizes.intSize10, 0);
        textRecord.setGravity(Gravity.CENTER_VERTICAL);
        sliderLayout.addView(textRecord, LPR.create(LPR.WRAP, LPR.MATCH).marginLeft(RealSizes.intSize40).get());
        sliderContainer.addView(sliderLayout, LPR.createWrap().center().get());
    }

    private void stop()
    {
        // isBlocked is set during the first second of a recording and while the upload dialog is
        // open. Calls made then return at once; onPause and detach clear the first-second block
        // before calling.
        if(isBlocked)
            return;

        if(mRecorder != null)
        {
            service.stop();
            sliderContainer.setVisibility(View.VISIBLE);
            stopContainer.setVisibility(View.INVISIBLE);
            // The recorder is stopped, released and dropped before the dialog opens. isBlockBack
            // is then false again, and a later start builds a new recorder.
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            textTimer.setText("00:00");
            if(mFile.exists())
            {
                // Blocks start and stop until the dialog's close callback clears the flag.
                isBlocked = true;
                DialogUploadAudio dialogUploadAudio = new DialogUploadAudio(getContext());
                dialogUploadAudio.setData(event, mFile, record);
                dialogUploadAudio.setCloseCallback(new AbstractDialogView.ICloseCallback()
                {
                    @Override
                    public void onClose()
                    {
                        isBlocked = false;
                    }
                });
                dialogUploadAudio.show();
            }
        }
    }

    public static final Integer EventAudioHasBeenSent = EventsUtils.Id("UIScreenRecordAudioEventAudioHasBeenSent");

    public void start()
    {
        if(isBlocked)
            return;

        if(mRecorder == null)
        {
            if(isRequestCLick)
                return;

            isRequestCLick = true;

            mRecorder = new AudioRecorderHelper(true, MediaRecorder.AudioSource.MIC, 22050, 2, 2);
            mRecorder.setVisualizerCallback(this);

            // Every recording uses the same store path, so a new recording overwrites record.wav.
            // mkdirs makes sure the folder exists before the recorder opens the file.
            mFile = IO.FileFromStoreAndName("record", "record.wav");
            mFile.getParentFile().mkdirs();
            mRecorder.setOutputFile(mFile.getPath());

            try
            {
                mRecorder.prepare();
                mRecorder.start();
                sliderContainer.setVisibility(View.INVISIBLE);
                startTime = System.currentTimeMillis();
                service.start();

                // Stop is ignored for one second after a successful start, so a quick tap cannot
                // end a recording at once.
                isBlocked = true;
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isBlocked = false;
                    }
                }, 1000);
            }
            catch(Exception ex)
            {
                // Setup failed, so the buttons return to the start state and the recorder is
                // released. With mRecorder null, the user can try again.
                sliderContainer.setVisibility(View.VISIBLE);
                stopContainer.setVisibility(View.INVISIBLE);
                mRecorder.release();
                mRecorder = null;
            }

            isRequestCLick = false;
        }
    }

    @Override
    public CharSequence getTitle
            ()
    {
        return ScreenUtils.getStr(event.isRecordIndividualGreeting() ? "recordaudio_greetings_title" : "recordaudio_script_title");
    }

    @Override
    public ArrayList<DataShellIcon> getIcons()
    {
        ArrayList<DataShellIcon> list = new ArrayList<>();

        // The reply icon appears only for open events. It opens the close screen with the fullest
        // event data available.
        if(event.is_open)
            list.add(new DataShellIcon(TaskDrawableIds.ic_reply_black_24dp, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UIScreenEventClose screenEventClose = new UIScreenEventClose(getContext());
                    screenEventClose.setData(eventfull == null ? event : eventfull);
                    EventsUtils.Event(Events.INSTANCE.getToContentUI(), screenEventClose);
                }
            }));

        return list;
    }

    @Override
    public boolean isBlockBack()
    {
        // Back is refused while a recorder is held.
        return mRecorder != null;
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
        // Clears only the first-second block, so leaving the screen ends any running recording.
        // When the upload dialog is open, mRecorder is already null, so that block stays.
        if(mRecorder != null)
            isBlocked = false;
        stop();
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unregisters before stopping, matching the AddHandler call in onAttachedToWindow.
        AbstractActivity.RemoveHandler(this);
        if(mRecorder != null)
            isBlocked = false;
        stop();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Registration lets handle receive EventAudioHasBeenSent while the screen is attached.
        AbstractActivity.AddHandler(this);

        if(eventfull == null)
            eventfull = event;

        // Events without an id skip the fetch. An error response leaves eventfull equal to event.
        if(event.id != null)
            RequestEvent.INSTANCE.SendWithCallback(new Request.ResponseCallback<DataResultEvents.DataEvent>()
            {
                @Override
                public void onSuccess(Request.Response<DataResultEvents.DataEvent> response)
                {
                    eventfull = response.data;
                }

                @Override
                public void onError(Request.Response<DataResultEvents.DataEvent> response)
                {
                }
            }, event.id);
    }

    public void closeTask()
    {
        // Without an event id there is no task to close, so the screen just goes back.
        if(event.id == null)
        {
            EventsUtils.Event(Events.INSTANCE.getRequestBack());
            return;
        }

        // Sends a close request, with a code chosen by isRecordIndividualScript, while progress is
        // shown. On success the app navigates back to the top.
        DialogSendRequestKt.showProgress(RequestEvent.INSTANCE, RequestEvent.ArgsClose(event.id, event.isRecordIndividualScript() ? 383 : 378), new Function1<DataResultEvents.DataEvent, Unit>()
        {
            @Override
            public Unit invoke(DataResultEvents.DataEvent dataEvent)
            {
                EventsUtils.Event(Events.INSTANCE.getRequestBackToTop());
                return null;
            }
        });
    }

    @Override
    public void setupVisualizer(int sessionId)
    {
        // AudioRecorderHelper calls these two methods to attach the visualizer to its audio
        // session and to detach it.
        visualizer.show(sessionId);
    }

    @Override
    public void stopVisualizer()
    {
        visualizer.hide();
    }

    String inAppUrl = "";

    @Override
    public boolean canNavigateToInAppUrl()
    {
        return false;
    }

    @Nullable
    @Override
    public String getInAppContent()
    {
        // Null unless the event has an id and a type name.
        return this.event.id == null || this.event.event_type == null || this.event.event_type.name == null? null : this.event.event_type.name;
    }

    @Nullable
    @Override
    public String getInAppName()
    {
        return null;
    }

    @Nullable
    @Override
    public String getInAppUrl()
    {
        // Example: with no id and a record whose id is 7, the URL is /recorder/change/7. With no
        // id and no record, it is /recorder/greeting or /recorder/presentation. An event with id
        // 12 gives /task/12.
        if(this.event.id == null)
            return this.record != null ? "/recorder/change/" + this.record.getInteger(null, "id") : "/recorder/" + (this.event.isRecordIndividualGreeting() ? "greeting" : "presentation");
        return "/task/" + this.event.id;
    }

    @Override
    public void handle(@NotNull Integer integer, Object o)
    {
        // Only EventAudioHasBeenSent is acted on; all other ids are ignored.
        if(integer.equals(EventAudioHasBeenSent))
        {
            closeTask();
        }
    }
}
