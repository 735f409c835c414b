/*
 * Posts Runnables to the main thread. The Handler is created lazily on the first call. RunToken
 * keeps at most one pending task per token.
 */
package com.session.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Delayed {

	
	private Delayed() {};
	static Handler handler;
	
	public static void Run(int msec, Runnable r) {
		
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		
		// A zero or negative delay posts the task immediately.
		if (msec > 0) {
            handler.postDelayed(r, msec);
        } else
        	handler.post(r);
	}
	

    /**
     * Maps each token to its pending wrapper, so the wrapper can be cancelled. The wrapper removes
     * its own entry when it runs.
     */
    private static HashMap<String, Runnable> activeTasks = new HashMap<String, Runnable>();

    // Cancels any pending task posted under the same token before posting the new one.
    public static void RunToken(final String token, int msec, Runnable task) {

        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        Runnable r = activeTasks.remove(token);
        if (r != null) {
            handler.removeCallbacks(r);
        }

        // The wrapper clears its token before running the task, so the task can schedule again
        // under the same token.
        r = new Runnable() {

            @Override
            public void run() {
                activeTasks.remove(token);
                task.run();
            }
        };
        activeTasks.put(token, r);
        handler.postDelayed(r, msec);

    }

	public static void Run(Runnable r, int msec) {
		
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		
		handler.postDelayed(r, msec);

	}

    public static void Run(Runnable r, long msec) {

        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(r, msec);

    }
}
