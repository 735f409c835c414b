/*
 * Runs a TaskCallback's run() on a background ThreadPoolExecutor and then calls its result() on
 * the main thread through a Handler: OK with the value on success, or CANCEL with null when run()
 * throws. Four lazily created pools back the entry points: a single low-priority worker, a
 * CPU-sized daemon pool for http, a single http-main worker, and a single max-priority "ui"
 * worker. When customExecute is set, it replaces the pool submission. AppLog holds the logging
 * switches, an in-memory saved log and a capped counter log.
 */
package com.garraria;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Класс для выполнения действий в фоновом потоке потоке выбранного типа */
public class ThreadTransanction {
    /**
     * TaskRunnable posts results through this handler, so execute must have run before any
     * TaskRunnable finishes.
     */
    static Handler handler;

    /**
     * When customExecute is set, the task goes to it instead of the executor, and delivery of the
     * result is then up to that hook.
     */
    public static <T> void execute(final String name, final ThreadPoolExecutor executor, final TaskCallback<T> param){
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if(customExecute == null)
            executor.execute(new TaskRunnable<T>(name, executor, param));
        else
            customExecute.invoke(name, executor, param);
    }

    /** aRunnable будет вызван в обычном(1) потоке */
    public static <T> void execute(final String name, final TaskCallback<T> param) {
        // The name prefix marks the pool in the start and stop logs: "*" general, "+" http, "ui",
        // "=" http main.
        execute("* " + name, threadPool(), param);
    }

    /** Logs str like AppLog.log(str). */
    public static void log(String str) {
        AppLog.log(str);
    }

    /** aRunnable будет вызван в http потоке */
    public static <T> void execute_http(final String name, final TaskCallback<T> param) {
        execute("+ " + name, threadPool_http(), param);
    }

    /** aRunnable будет вызван в UI потоке */
    public static <T> void execute_ui(final String name, final TaskCallback<T> param) {
        // The "ui" pool is a background thread at maximum priority; only result() runs on the main
        // thread.
        execute("ui " + name, threadPool_ui(), param);
    }

    /** aRunnable будет вызван в http главном потоке */
    public static <T> void execute_http_main(final String name, final TaskCallback<T> param){
        execute("= " + name, threadPool_http_main(), param);
    }


    /** aRunnable будет вызван в потоке executor */
    private static <T> void execute(ThreadPoolExecutor executor, ComputeTask<T> aRunnable, final ResultCallback<T> onResult) {
        // Wraps a compute task and a plain callback with an empty name; the status is dropped, so
        // onResult receives null on CANCEL.
        execute("", executor, new TaskCallback<T>() {
            @Override public T run(){
                return aRunnable.run();
            }
            @Override public void result(ThreadStatus threadStatus, T param){
                onResult.result(param);
            }
        });
    }

    /** aRunnable будет вызван в http потоке */
    private static <T> void execute_http(ComputeTask<T> aRunnable, final ResultCallback<T> onResult) {
        execute(threadPool_http(), aRunnable, onResult);
    }

    public interface ResultCallback<T> {
        void result(T result);
    }
    public interface ComputeTask<T> {
        T run();
    }

    /**
     * run() executes on a pool thread; result() runs later on the main thread.
     */
    public interface TaskCallback<T> {
        T run();
        void result(ThreadStatus status, T param);
    }

    /** Класс для выполнения TaskCallback в потоке пула и передачи результата в главный поток */
    static class TaskRunnable<T> implements Runnable {
        TaskCallback<T> mRunnable_out;
        String mName;
        ThreadPoolExecutor mExecutor;
        public TaskRunnable(String name, ThreadPoolExecutor executor, TaskCallback<T> Runnable_out){
            this.mName = name;
            this.mExecutor = executor;
            this.mRunnable_out = Runnable_out;
        }
        @Override public void run() {
            final long time_start = System.currentTimeMillis();
            AppLog.log("Thread start: " + mName);

            try {
                // Any Exception from run() turns into a CANCEL result with null; Errors are not
                // caught here.
                final T type_result = mRunnable_out.run();
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Exceptions from result() are passed to Logger.send on the main
                            // thread and do not reach the pool thread.
                            mRunnable_out.result(ThreadStatus.OK, type_result);
                        }
                        catch (Exception e){
                            Logger.send(e);
                        }
                    }
                });

                // The elapsed time covers run() only, because result() is only posted at this
                // point.
                AppLog.log("_Thread stop (" + ((double) (System.currentTimeMillis() - time_start)) / 1000d + "sec): " + mName);
            } catch (final Exception e) {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            mRunnable_out.result(ThreadStatus.CANCEL, null);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                AppLog.log("Thread stop with status 'Cancel': " + mName + " " + e);
                Logger.send(e);
            }
        }
    }

    //ThreadMain - поток, впервые запросивший threadPool().
    static Thread ThreadMain;
    /*configurable*/
    public static Function3<String, ThreadPoolExecutor, TaskCallback, Unit> customExecute;

    private static ThreadPoolExecutor mThreadPool;
    /**
     * Synchronized so that concurrent first calls create one pool. One core worker with an
     * unbounded queue runs general tasks one at a time in submission order. The first caller is
     * recorded as ThreadMain.
     */
    public static synchronized ThreadPoolExecutor threadPool(){
        if(mThreadPool == null){
            ThreadMain = Thread.currentThread();
            mThreadPool =  new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
                    {
                        @Override
                        public Thread newThread(Runnable r)
                        {
                            Thread t = new Thread(r); t.setPriority(Thread.MIN_PRIORITY); return t;
                        }
                    });
        }
        return mThreadPool;
    }

    private static ThreadPoolExecutor mThreadPool_http;
    /**
     * Threads beyond the core count are created only when the queue is full, and this queue is
     * unbounded, so at most cpus+1 tasks run at once, for example 5 on a 4-CPU device.
     */
    public static ThreadPoolExecutor threadPool_http(){
        if(mThreadPool_http == null){
            final int cpus = Runtime.getRuntime().availableProcessors();
            mThreadPool_http = new ThreadPoolExecutor(cpus + 1, cpus * 2 + 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MIN_PRIORITY);
                    t.setDaemon(true);
                    t.setName("http-%d");
                    return t;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                // Core threads also stop after 1 second idle, so an idle http pool holds no
                // threads; daemon threads do not keep the process alive.
                mThreadPool_http.allowCoreThreadTimeOut(true);
            }
        }
        return mThreadPool_http;
    }

    private static ThreadPoolExecutor mThreadPool_http_main;
    /**
     * A separate single worker, so http-main tasks run serially in order and never wait behind the
     * general pool.
     */
    public static synchronized ThreadPoolExecutor threadPool_http_main(){
        if(mThreadPool_http_main == null){
            mThreadPool_http_main =  new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r); t.setPriority(Thread.MIN_PRIORITY); return t;
                }
            });
        }
        return mThreadPool_http_main;
    }

    private static ThreadPoolExecutor mThreadPool_ui;
    /**
     * A single worker at maximum thread priority runs its tasks serially in submission order.
     */
    public static synchronized ThreadPoolExecutor threadPool_ui(){
        if(mThreadPool_ui == null){
            mThreadPool_ui = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r); t.setPriority(Thread.MAX_PRIORITY); return t;
                }
            });
        }
        return mThreadPool_ui;
    }

    private ThreadTransanction(){
    }

    /**
     * The base constructor is private, so this subclass's constructor is the only way to create an
     * instance.
     */
    public static class TT extends ThreadTransanction{
        public TT() {
            super();
        }
    }

    /** Статусы выполнения */
    public enum ThreadStatus{
        OK,
        CANCEL
    };

    /**
     * IsShowLogs sends messages to Logcat; IsSaveLogs appends a GMT-stamped line to logs, with
     * writes synchronized on that list.
     */
    public static class AppLog
    {
        //Последние сохраненные логи
        static ArrayList<String> logs = new ArrayList<String>();
        //Логи счётчиков (не больше 300 последних)
        public static ArrayList<String> logsCounters = new ArrayList<String>();
        public static void error(String tag, String str)
        {
            // Tags are cut to maxTagLength characters and a null tag becomes "log"; a null str is
            // not shown but is still saved as the text "null".
            if(IsShowLogs && str != null)
            {
                if(tag != null)
                {
                    if(tag.length() >= maxTagLength)
                    {
                        tag = tag.substring(0, maxTagLength);
                    }
                }
                else
                {
                    tag = "log";
                }
                android.util.Log.e(tag, str);
            }

            if (IsSaveLogs)
            {
                synchronized (logs) { logs.add(new java.util.Date().toGMTString() + " " + str); }
            }
        }

        /**
         * True when either Logcat output or saving is on.
         */
        public static boolean hasLogging(){
            return IsSaveLogs || IsShowLogs;
        }

        /*configurable*/
        public static boolean IsSaveLogs = false;
        public static boolean IsShowLogs = true;

        private static int maxTagLength = 30;
        public static void log(String str)
        {
            // Always logs at verbose level under the tag "log".
            if(IsShowLogs && str != null) android.util.Log.v("log", str);
            if (IsSaveLogs) synchronized (logs) { logs.add(new java.util.Date().toGMTString() + " " + str); }

        }

        public static void log(String tag, String str)
        {
            if(IsShowLogs && str != null)
            {
                if(tag != null)
                {
                    if(tag.length() >= maxTagLength)
                    {
                        tag = tag.substring(0, maxTagLength);
                    }
                }
                else
                {
                    tag = "log";
                }

                android.util.Log.v(tag, str);
            }
            if (IsSaveLogs) synchronized (logs) { logs.add(new java.util.Date().toGMTString() + " " + str); }

            // Counter lines are kept only when AppFlags.Counters is on and the tag is exactly
            // "TestCounters"; the oldest are removed first, so adding a 301st entry drops the
            // first.
            if(AppFlags.Counters)
            if(tag != null && tag.equals("TestCounters") && str != null)
            {
                logsCounters.add(new java.util.Date().toGMTString() + " " + str);
                while (logsCounters.size()> 300)
                    logsCounters.remove(0);
            }
        }
    }
}
