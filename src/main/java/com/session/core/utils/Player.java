/*
 * Wraps a single process-wide MediaPlayer for audio, kept in static state: the wrapped player in
 * mp, the source string in current, and the is_preparing flag. Each Start or Prepare variant first
 * releases the previous player, then sets current and builds a new MediaPlayer from a file path,
 * an asset or a URL. URLs are encoded, may be routed through a proxy and are prepared
 * asynchronously; if setting the source or playback fails, the file is downloaded into a cache and
 * played from disk. Resume starts playback and a task that sends EVENT_UPDATE every 100 ms while
 * playing. Other state changes are broadcast as events carrying current.
 */
package com.session.core.utils;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.session.core.BaseApp;
import com.session.core.interfaces.IProxyCacheHelper;
import com.garraria.AppHolder;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.RepeatingTask;
import com.garraria.ThreadTransanction;
import com.garraria.io.IO;
import com.garraria.modules.Helpers;

import kotlin.text.Regex;

import java.io.File;
import java.net.URI;
import java.net.URL;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Player {
    // Event ids obtained from EventsUtils by name. Play, pause, close, preparing and error carry
    // the source string, and update carries the IMediaPlayer.
    public static final Integer EVENT_PLAY = EventsUtils.Id("PLAYER_EVENT_PLAY");

    public static final Integer EVENT_PAUSE = EventsUtils.Id("PLAYER_EVENT_PAUSE");

    public static final Integer EVENT_UPDATE = EventsUtils.Id("PLAYER_EVENT_UPDATE");

    public static final Integer EVENT_PREPARING = EventsUtils.Id("PLAYER_EVENT_PREPARING");

    public static final Integer EVENT_CLOSE = EventsUtils.Id("PLAYER_EVENT_CLOSE");
    public static final Integer EVENT_ERROR = EventsUtils.Id("PLAYER_EVENT_ERROR");
    // Handled in init rather than broadcast: its data is read as a percentage from 0 to 100, and
    // playback seeks to that share of the duration.
    public static final Integer REQUEST_SET_PROGRESS = 12993503;

    public interface IMediaPlayer {
        public int getCurrentPosition();

        public int getDuration();

        public void start();

        public void pause();

        public void release();

        public boolean isPlaying();

        public void seekTo(int value);

        public int getAudioSessionId();
    }


    // Adapter that catches exceptions from the wrapped MediaPlayer. The getters then return -1,
    // isPlaying returns false, and the other calls just log.
    public static class MediaPlayerImpl implements IMediaPlayer {
        MediaPlayer mp;

        public MediaPlayerImpl(MediaPlayer mp) {
            this.mp = mp;
        }

        public int getAudioSessionId() {
            try {
                return mp.getAudioSessionId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }


        public int getCurrentPosition() {
            try {
                return mp.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }


        public int getDuration() {
            try {
                return mp.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }


        public void start() {
            try {
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public void pause() {
            try {
                mp.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Swaps in no-op listeners first so this player's callbacks, such as an error handler that
         * would start a download, do nothing during teardown. Stop, reset and release are each
         * tried on their own, so one failure does not skip the rest.
         */
        public void release() {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {


                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }


            });
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mp.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public boolean isPlaying() {
            try {
                return mp.isPlaying();
            } catch (Exception e) {

            }
            return false;

        }


        public void seekTo(int position) {
            try {
                mp.seekTo(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static IMediaPlayer mp;
    static boolean is_init = false;
    static boolean is_bound = false;
    static Integer token_close;

    /**
     * сброс
     */
    public static void Release() {
        if (mp != null) {
            Pause();
            mp.release();
            is_preparing = false;
            is_init = false;
            if (current != null)
                EventsUtils.Event(EVENT_CLOSE, current);
        }
        current = null;
        mp = null;
    }

    // Polls every 100 ms once Resume starts it. The first tick that finds nothing playing stops
    // the task, so a pause or the end of a track ends the updates without a separate stop call.
    static RepeatingTask service = new RepeatingTask() {

        @Override
        public void process() {
            boolean is_play = Player.IsPlaying();
            if (!is_play) {
                stop();
            } else if (mp != null) {
                EventsUtils.Event(EVENT_UPDATE, mp);
            }
        }

        @Override
        public int getTimeout() {
            return 100;
        }
    };

    // Binds the seek handler once; it always acts on the current player, so later Resume calls do
    // not bind again.
    static void init() {
        if (is_init == false && !is_bound) {
            is_init = true;
            is_bound = true;
            EventsUtils.Bind(new EventsUtils.EventHandler() {
                @Override
                public void handle(Integer event, Object data) {
                    if (mp == null) {
                        return;
                    }
                    if (REQUEST_SET_PROGRESS.equals(event)) {
                        // For example, a duration of 200000 ms and progress 25 seek to 50000 ms.
                        // The product is computed in int before dividing.
                        int progress = (int) data;
                        mp.seekTo(mp.getDuration() * progress / 100);
                    }
                }
            });
        }
    }

    /**
     * воспроизведение
     */
    public static void Resume() {
        // Does nothing until a player exists. With one, it starts playback, restarts the update
        // task and binds the seek handler on first use.
        if (mp != null) {
            mp.start();
            token_close = -1;
            service.start();
            init();


            if (current != null)
                EventsUtils.Event(EVENT_PLAY, current);

        }
    }


    // Position is in milliseconds. The call is ignored when no player is loaded.
    public static void seekTo(int msec) {
        if (mp != null) {
            try {
                mp.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * пауза
     */
    public static void Pause() {
        // EVENT_PAUSE is broadcast even when nothing was playing. Errors go to Logger instead of
        // propagating.
        if (mp != null) {
            try {
                if (mp.isPlaying())
                    mp.pause();


                if (current != null)
                    EventsUtils.Event(EVENT_PAUSE, current);

                token_close = (int) (Math.random() * 10000);
            } catch (Exception e) {
                Logger.send(e);
            }
        }
    }

    /**
     * загрузка файлом
     */
    static void PrepareAsFile(final String url, final boolean startAfter) {
        final long start = System.currentTimeMillis();
        is_preparing = true;
        ThreadTransanction.execute_http("load file", new ThreadTransanction.TaskCallback<File>() {
            @Override
            public File run() {
                File file = new File(IO.FileNameFromUrl("playerCache", url));
                if (file.exists()) {
                    return file;
                }
                IO.FileFromUrl(file, url);
                if (file.exists()) {
                    return file;
                }
                return null;
            }

            @Override
            public void result(ThreadTransanction.ThreadStatus status, File file) {

                // The result is used only while current still equals url. A Start or Release in
                // between makes the download stale, and it is then only logged.
                if (current != null && current.equals(url)) {

                    // Download failed: the player is released, the media cache is wiped in the
                    // background, and EVENT_ERROR carries the url saved before Release cleared
                    // current.
                    if (file == null) {
                        is_preparing = false;
                        Logger.send("ErrorPlayer", "Player error is_online=" + ResponceUtil.INSTANCE.isOnline(), "" + (System.currentTimeMillis() - start));
                        String current_result = current;
                        Release();
                        ClearCacheAsync();
                        EventsUtils.Event(EVENT_ERROR, current_result);
                        return;
                    }
                    MediaPlayer mediaPlayer = null;
                    try {
                        Logger.send("ErrorPlayer", "file loaded " + url, "" + (System.currentTimeMillis() - start));
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setWakeMode(AppHolder.get(), PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.setDataSource(file.getPath());
                        // On completion the player pauses, which broadcasts EVENT_PAUSE, and
                        // rewinds to 0, so the track stays loaded for replay.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                Pause();
                                mp.seekTo(0);
                            }
                        });
                        mediaPlayer.prepare();
                        is_preparing = false;
                        Player.mp = new MediaPlayerImpl(mediaPlayer);

                        // Both branches resume. Without startAfter the player is paused right
                        // away, which leaves it prepared and broadcasts play and then pause.
                        if (startAfter) {
                            Player.Resume();
                        } else {
                            Player.Resume();
                            Player.Pause();
                        }
                    } catch (Exception e) {
                        Logger.send("ErrorPlayer", e, "unbelieveable error " + (System.currentTimeMillis() - start));
                        // Release clears the shared state and frees any wrapped player. The local
                        // player is released as well for the case where it was never wrapped.
                        Release();
                        if (mediaPlayer != null)
                            mediaPlayer.release();

                        return;
                    }


                } else {
                    Logger.send("ErrorPlayer", "file loaded but user do not wait " + url, "" + (System.currentTimeMillis() - start));
                }
            }
        });
    }

    // Deletes the Media/Cache store directory tree. Failures are logged, not thrown.
    public static void ClearCache() {
        try {
            File dir = IO.FileFromStoreAndName("Media", "Cache");
            FileHelper.deleteRecursive(dir);
        } catch (Exception e) {
            Logger.send(e);
        }

    }

    // Runs ClearCache on a worker thread and ignores the result.
    public static void ClearCacheAsync() {
        ThreadTransanction.execute("", new ThreadTransanction.TaskCallback<Object>() {
            @Override
            public Object run() {
                ClearCache();
                return null;
            }

            @Override
            public void result(ThreadTransanction.ThreadStatus status, Object res) {

            }
        });
    }

    // The source as given: a file path, asset name or URL, or null when nothing is loaded.
    // Download results and the IsLoad, IsPreparing and IsPlaying queries are matched against it.
    static String current = null;
    static boolean is_preparing = false;

    public static boolean IsNull() {
        return current == null;
    }

    // Exact string match against current. For file sources, current holds File.getPath() of the
    // file that was passed in.
    public static boolean IsLoad(String url) {
        return current != null && url.equals(current);
    }

    public static boolean IsLoad() {
        return current != null;
    }

    public static boolean IsPreparing(String url) {
        return current != null && url.equals(current) && is_preparing;
    }


    public static boolean IsPreparing() {
        return is_preparing ? true : false;
    }

    public static String GetUrl() {
        return current;
    }

    public static boolean IsPlaying(String url) {
        return IsPlaying() && IsLoad(url);
    }

    // False when no player exists or the query throws.
    public static boolean IsPlaying() {
        if (mp != null)
            try {
                return mp.isPlaying();
            } catch (Exception e) {

            }
        return false;
    }

    public static IMediaPlayer MP() {
        return mp;
    }


    public static void Close() {
        Release();
    }

    private static boolean hasProxy = true;
    private static boolean hasUrlEncoding = true;

    private static String convertUrl(String url) {

        if (hasUrlEncoding) {
            try {
                if (!new Regex("%[0-9A-Fa-f][0-9A-Fa-f]").containsMatchIn(url)) {
                    URL input = new URL(url);
                    url = new URI(input.getProtocol(), input.getUserInfo(), input.getHost(), input.getPort(), input.getPath(), input.getQuery(), input.getRef()).toURL().toString();
                }
            } catch (Exception e) {
                Logger.send(e);
            }
        }
        if (hasProxy) {
            IProxyCacheHelper cacheHelper = Helpers.get(IProxyCacheHelper.class);
            if (cacheHelper != null) {
                String proxyUrl = cacheHelper.getProxyUrl(url);
                if (proxyUrl != null) return proxyUrl;
            }
        }

        return url;
    }

    /**
     * воспроизведение данных из файла
     */
    public static void Start(final File file) {
        Release();
        MediaPlayer mediaPlayer = null;
        try {
            current = file.getPath();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(AppHolder.get(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Pause();
                    mp.seekTo(0);
                }
            });
            mediaPlayer.prepare();
            Player.mp = new MediaPlayerImpl(mediaPlayer);
            Player.Resume();
        } catch (Exception e) {
            Logger.send(e);
            Release();
            if (mediaPlayer != null)
                mediaPlayer.release();
        }
    }

    /**
     * подготовка данных из файла
     */
    public static void Prepare(final File file) {
        Release();
        MediaPlayer mediaPlayer = null;
        try {
            current = file.getPath();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(AppHolder.get(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Pause();
                    mp.seekTo(0);
                }
            });
            mediaPlayer.prepare();
            Player.mp = new MediaPlayerImpl(mediaPlayer);
        } catch (Exception e) {
            Logger.send(e);
            Release();
            if (mediaPlayer != null)
                mediaPlayer.release();
        }
    }


    /**
     * воспроизведение по адресу
     */
    public static void Start(final String uri) {

        Release();
        try {
            if (IsFile(uri)) {
                Start(new File(uri));
                return;
            }

            current = uri;
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(BaseApp.getCurrentActivity(), PowerManager.PARTIAL_WAKE_LOCK);
            try {
                mediaPlayer.setDataSource(convertUrl(current));
            } catch (Exception e) {
                // Sends EVENT_PREPARING for the download that follows, because the asynchronous
                // setup below is skipped.
                is_preparing = true;
                if (current != null)
                    EventsUtils.Event(EVENT_PREPARING, current);
                mediaPlayer.release();
                PrepareAsFile(uri, true);

                return;

            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Pause();
                    mp.seekTo(0);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The error listener replaces itself with a no-op before releasing the player,
                    // so a second error from the same player cannot start another download.
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });
                    Pause();
                    mp.release();
                    PrepareAsFile(uri, true);

                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    is_preparing = false;
                    Player.Resume();
                }
            });
            // mp is set while the player is still preparing, and is_preparing stays true until
            // onPrepared clears it.
            mediaPlayer.prepareAsync();
            Player.mp = new MediaPlayerImpl(mediaPlayer);
            is_preparing = true;
            if (current != null)
                EventsUtils.Event(EVENT_PREPARING, current);
        } catch (Exception e) {
            Logger.send(e);
        }
    }


    /**
     * подготовка по адресу
     */
    public static void Prepare(final String uri) {

        Release();
        try {
            if (IsFile(uri)) {
                Prepare(new File(uri));
                return;
            }

            current = uri;
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(BaseApp.getCurrentActivity(), PowerManager.PARTIAL_WAKE_LOCK);
            try {
                mediaPlayer.setDataSource(convertUrl(current));
            } catch (Exception e) {
                is_preparing = true;
                if (current != null)
                    EventsUtils.Event(EVENT_PREPARING, current);
                mediaPlayer.release();
                PrepareAsFile(uri, false);

                return;

            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Pause();
                    mp.seekTo(0);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });
                    Pause();
                    mp.release();
                    PrepareAsFile(uri, false);

                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    is_preparing = false;
                }
            });
            mediaPlayer.prepareAsync();
            Player.mp = new MediaPlayerImpl(mediaPlayer);
            is_preparing = true;
            if (current != null)
                EventsUtils.Event(EVENT_PREPARING, current);
        } catch (Exception e) {
            Logger.send(e);
        }
    }

    // A prefix test only: anything starting with "file", or an absolute path, counts as local.
    public static boolean IsFile(String uri) {
        return uri.startsWith("file") || uri.startsWith("/");
    }

    // Plays a file bundled in the app assets, looked up by name. It reads through an
    // AssetFileDescriptor using its offset and length, and closes the descriptor once the data
    // source is set. Prepares synchronously and starts like Start(File).
    public static void StartAsset(final String uri) {
        Release();
        MediaPlayer mediaPlayer = null;
        try {
            current = uri;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(AppHolder.get(), PowerManager.PARTIAL_WAKE_LOCK);

            AssetFileDescriptor afd = AppHolder.get().getAssets().openFd(uri);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Pause();
                    mp.seekTo(0);
                }
            });
            mediaPlayer.prepare();
            Player.mp = new MediaPlayerImpl(mediaPlayer);
            Player.Resume();
        } catch (Exception e) {
            Logger.send(e);
            Release();
            if (mediaPlayer != null)
                mediaPlayer.release();
        }
    }
}
