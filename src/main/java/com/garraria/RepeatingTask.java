/*
 * Runs process() repeatedly on the main thread, posting the next run getTimeout() milliseconds
 * after each one finishes. Each start draws a new token and stop sets it to -1, and the single
 * shared runnable only acts when its stored token matches, so runs posted before a restart or stop
 * do nothing. Subclasses supply the work and the delay.
 */
package com.garraria;

import android.os.Handler;
import android.os.Looper;

public abstract class RepeatingTask {

    private TokenRunnable currentRunnable = new TokenRunnable();
    boolean is_processing = false;

    int token = -1;
    boolean is_stoped = true;
    Handler handler = new Handler(Looper.getMainLooper());
    boolean isDisabled = false;

    public abstract int getTimeout();

    public abstract void process();

    private void _process() {
        // is_processing blocks re-entry when process() itself triggers another run, such as by
        // calling start().
        if (is_stoped || isDisabled || is_processing)
            return;

        is_processing = true;
        process();
        handleDelayed(getTimeout());
        is_processing = false;
    }

    private void handleDelayed(int timeout) {
        currentRunnable.setToken(token);
        handler.postDelayed(currentRunnable, timeout);
    }

    public boolean IsStarted() {
        return !is_stoped;
    }

    public boolean isStarted() {
        return !is_stoped;
    }

    public void start() {
        stop();
        if (isDisabled)
            return;
        token = (int) (Math.random() * 10000);
        is_stoped = false;
        // Off the main thread the first run is posted with no delay; on the main thread process()
        // runs inside this call.
        if (Looper.getMainLooper() != Looper.myLooper())
            handleDelayed(0);
        else
            _process();
    }

    public void startDelayed() {
        start(getTimeout());
    }

    public void stop() {
        token = -1;
        is_stoped = true;
        if (currentRunnable != null)
            handler.removeCallbacks(currentRunnable);
    }

    public void start(int delay) {
        stop();
        if (isDisabled)
            return;
        token = (int) (Math.random() * 10000);
        is_stoped = false;
        handleDelayed(delay);
    }

    // Runs only while its token matches the task's current token, so posts from an earlier start are ignored.
    public class TokenRunnable implements Runnable {
        Integer token;

        public boolean isValid() {
            return (token != null && token.equals(RepeatingTask.this.token));
        }

        @Override
        public void run() {
            if (is_stoped || isDisabled || !isValid())
                return;
            _process();
        }

        public void setToken(Integer token) {
            this.token = token;
        }
    }
}
