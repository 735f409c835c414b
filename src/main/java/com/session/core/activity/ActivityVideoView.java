/*
 * Plays the video named by the launching intent's data URI in a full-screen black layout with
 * navigation hidden. When the activity first resumes it shows a cancelable progress dialog and
 * streams the URI straight into the VideoView. The progress dialog closes once playback is
 * prepared. If streaming reports an error, the error listener switches to a fallback: it downloads
 * the URL into a temp file in a background task through getDataSource and plays the local copy. A
 * failed download, a cancelled dialog or destruction deletes that file and finishes. The State
 * enum and mCurrentPos carry the pause and resume position across lifecycle calls, and completion
 * or Back always ends the activity.
 */
package com.session.core.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.session.core.components.ComponentActivityWakeLock;
import com.session.core.dialog.AbstractDialogView;
import com.session.core.dialog.ProgressDialogView;
import com.garraria.AppInfo;
import com.garraria.SystemUiHelper;
import com.garraria.ThreadTransanction;
import com.garraria.io.IO;
import com.garraria.shorts.LPL;

import java.io.File;

public class ActivityVideoView extends BaseActivity
{
    private VideoView mVideoView;
    private String mUri;
    private MediaController mMediaController;
    /**
     * True while the progress dialog is up, so a close the user starts purges and finishes;
     * hideDialog clears it first so its own close is not treated as a cancel.
     */
    boolean isUserBack = true;
    ProgressDialogView dialog;
    /**
     * Temp file made only for network sources by getDataSource; cancelDownloadPurgeVideoFile
     * deletes it.
     */
    File mFile = null;
    /**
     * Stops playback and swaps in an error listener that swallows every error, so a late error
     * during teardown cannot start the download fallback of startPlayer, then finishes.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            try
            {
                mVideoView.stopPlayback();
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        return true;
                    }
                });
            }
            catch (Exception e)
            {
            }
            finish();
        }
    };
    /**
     * When set, an error with the one extra code checked in startPlayer restarts streaming once
     * instead of falling back to a download; the flag is cleared before that retry.
     */
    boolean is_low = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        addComponent(new ComponentActivityWakeLock(this));
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        layout.addView(mVideoView, LPL.create().gravity(Gravity.CENTER).get());
        setContentView(layout);
        // The intent must carry a data URI: toString on a null result throws before the try block.
        Uri uri = getIntent().getData();
        mUri = uri.toString();
        try
        {
            ThreadTransanction.AppLog.log(mUri);
            // System UI handling runs only on API 14 and up; the provider hands back whatever
            // controller is current, which is null before startPlayer and after finish.
            if (AppInfo.getOsVersion() >= 14)
            {
                SystemUiHelper.setHideNav(getWindow().getDecorView());
                SystemUiHelper.setShowNavHandler(getWindow().getDecorView(), new SystemUiHelper.MediaControllerProvider() {
                    @Override
                    public MediaController Get()
                    {
                        return mMediaController;
                    }
                });
                SystemUiHelper.setLowProfile(getWindow().getDecorView(), true);
            }

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

    }

    /**
     * Shared exit path for a cancelled dialog, a failed download and onDestroy. A missing temp
     * file is simply skipped, and finish runs even if the delete throws.
     */
    private void cancelDownloadPurgeVideoFile()
    {
        try
        {
            if (mFile != null)
                mFile.delete();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        finish();
    }

    /**
     * Keeps at most one dialog; a second call while one is showing does nothing.
     */
    private void showDialog()
    {
        if (dialog == null)
        {
            isUserBack = true;
            dialog = new ProgressDialogView(ActivityVideoView.this) {
                @Override
                public boolean isCancelable()
                {
                    return true;
                }
            };
            dialog.setCloseCallback(new AbstractDialogView.ICloseCallback() {
                @Override
                public void onClose()
                {
                    if (isUserBack)
                        cancelDownloadPurgeVideoFile();
                }
            });
            dialog.show();
        }
    }

    /**
     * The flag is cleared before hide so the close callback sees a programmatic close and does not
     * purge and finish.
     */
    private void hideDialog()
    {
        if (dialog != null)
        {
            isUserBack = false;
            dialog.hide();
            dialog = null;
        }
    }
    
    /**
     * Dropping the controller here makes the navigation provider return null once the activity is
     * ending.
     */
    @Override
    public void finish()
    {
    	this.mMediaController = null;
    	super.finish();
    }

    /**
     * Hides an open controller before the base class handles the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            if (mMediaController != null)
                mMediaController.hide();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A network URL is copied into a temp file stored in mFile, which is also deleted on exit.
     * A failed download returns null, so the caller purges mFile and finishes. Any other string is
     * wrapped as a File without checking that it exists.
     */
    private File getDataSource(String source)
    {
        if (URLUtil.isNetworkUrl(source))
        {

            try
            {
                mFile = File.createTempFile("mediaplayertmp", "dat");
                mFile.deleteOnExit();
                return IO.FileFromUrl(mFile, source);
            }
            catch (Exception e)
            {
            }
            return null;
        }
        else
            return new File(source);
    }

    /**
     * Forces portrait and then purges the temp file; any failure of either step is caught so
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e)
        {
        }
        try
        {
            mMediaController = null;
            cancelDownloadPurgeVideoFile();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void setupTranscludentBars()
    {
        //Don't setup color for navbar
    }
    /**
     * Moves IDLE to DOWNLOADING to PLAYING through downloadMedia and startPlayer; onPause sets
     * PAUSED and a failed download returns to IDLE.
     */
    private  State mState = State.IDLE;
    private enum State
    {
        IDLE, DOWNLOADING, PLAYING, PAUSED
    }
    /**
     * -1 means no position has been saved yet, so onResume will not seek.
     */
    private int mCurrentPos = -1;
    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // A video that is PLAYING in state but not playing in the view was paused by the user
            // and is marked PAUSED; otherwise the view is paused here. Either way the position is
            // saved, for example 42000 ms, for onResume to seek back to.
            if (!mVideoView.isPlaying() && mState == State.PLAYING)
                mState = State.PAUSED;
            else
                mVideoView.pause();
            mCurrentPos = mVideoView.getCurrentPosition();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // IDLE starts loading; DOWNLOADING waits. PAUSED seeks without starting but becomes
            // PLAYING, so the next resume also restarts playback. PLAYING seeks to the saved
            // position and starts again.
            if (mState == State.IDLE)
            {
                Handler handler = new Handler(Looper.getMainLooper());
                // The load is posted to the main looper instead of run inside onResume.
                handler.postAtTime(new Runnable() {

                    @Override
                    public void run()
                    {
                        downloadMedia();
                    }
                }, 100);
            }
            else if (mState == State.DOWNLOADING)
            {
                return;
            }
            else if (mState == State.PAUSED)
            {
                if (mCurrentPos != -1)
                {
                    mState = State.PLAYING;
                    mVideoView.seekTo(mCurrentPos);
                }
            }
            else if (mState == State.PLAYING)
            {
                if (mCurrentPos != -1)
                {
                    mVideoView.seekTo(mCurrentPos);
                    mVideoView.start();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * startPlayer sets PLAYING right away, so DOWNLOADING only lasts between these two calls.
     */
    private void downloadMedia()
    {
        try
        {
            showDialog();
            mState = State.DOWNLOADING;
            startPlayer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh controller on each call, sets the listeners, then streams mUri directly; the
     * error listener below is the route to the file download.
     */
    private void startPlayer()
    {
        try
        {
            mState = State.PLAYING;
            mMediaController = createMediaController();
            mMediaController.setAnchorView(mVideoView);

            // Preparing the stream is taken as success and closes the progress dialog.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    try
                    {
                        hideDialog();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Returning true reports the error as handled, so VideoView shows no error dialog of
            // its own.
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1)
                {
                    // The retry clears is_low before calling startPlayer again, so a repeat of the
                    // same error goes to the download fallback instead of looping.
                    if (is_low && i1 == -2147483648)
                    {
                        try
                        {
                            is_low = false;
                            startPlayer();
                            return true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Later errors from the view are swallowed so this fallback cannot start
                    // twice.
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra)
                        {
                            return true;
                        }
                    });
                    mState = State.PLAYING;
                    mMediaController = createMediaController();
                    mMediaController.setAnchorView(mVideoView);
                    mVideoView.setMediaController(mMediaController);
                    mMediaController.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                            {
                                ActivityVideoView.this.finish();
                                return true;
                            }
                            return false;
                        }
                    });
                    // Downloads through getDataSource in a background task; the result's mFile
                    // parameter hides the field of the same name. On success the local path is
                    // played with the same completion listener. On a null file or a non-OK status
                    // the state goes back to IDLE, and the activity purges the file and finishes.
                    ThreadTransanction.execute_http("Video download: " + mUri, new ThreadTransanction.TaskCallback<File>() {

                        @Override
                        public File run()
                        {
                            return getDataSource(mUri);
                        }

                        @Override
                        public void result(ThreadTransanction.ThreadStatus status, File mFile)
                        {
                            try
                            {
                                if (mFile != null && status == ThreadTransanction.ThreadStatus.OK)
                                {
                                    hideDialog();
                                    mVideoView.setVideoPath(mFile.getAbsolutePath());
                                    mVideoView.setOnCompletionListener(mOnCompletionListener);
                                    mVideoView.requestFocus();
                                    mVideoView.start();
                                }
                                else
                                {
                                    hideDialog();
                                    Toast.makeText(ActivityVideoView.this, "", Toast.LENGTH_SHORT).show();
                                    mState = State.IDLE;
                                    cancelDownloadPurgeVideoFile();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;

                }
            });
            // Normal path: stream the URI directly, finishing on completion.
            mVideoView.setMediaController(mMediaController);
            mVideoView.setVideoURI(Uri.parse(mUri));
            mVideoView.setOnCompletionListener(mOnCompletionListener);
            mVideoView.requestFocus();
            mVideoView.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Back on the controller finishes the activity. hide is ignored within 1000 ms of the last
     * show, so a show at 0 ms and a hide at 600 ms keeps it visible, while a hide at 1500 ms goes
     * through. After a real hide, navigation is hidden again 200 ms later on API 14 and up.
     */
    private MediaController createMediaController()
    {
        MediaController mediaController = new MediaController(this) {

            long lastShowTime = 0;
            @Override
            public boolean dispatchKeyEvent(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    ActivityVideoView.this.finish();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public void hide()
            {
                try
                {
                    // ignore hide requests that come right after show
                    if (System.currentTimeMillis() - lastShowTime < 1000)
                        return;
                    super.hide();
                    Handler h = new Handler(getMainLooper());
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (AppInfo.getOsVersion() >= 14)
                                {
                                    SystemUiHelper.setHideNav(ActivityVideoView.this.getWindow().getDecorView());
                                }
                            }
                            catch (Exception e1)
                            {
                            }
                        }
                    }, 200);
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void show()
            {
                try
                {
                    lastShowTime = System.currentTimeMillis();
                    super.show();
                }
                catch (Exception e)
                {
                }
            }
        };
        return mediaController;
    }
}
