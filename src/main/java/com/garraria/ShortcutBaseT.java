package com.garraria;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user (toasts). show can be called from any thread; the toast is shown on
 * the main thread.
 */
public class ShortcutBaseT {

    private static Handler handler;

    public ShortcutBaseT() {
    }

    /**
     * Shows the text as a short toast. Null or empty text shows nothing.
     */
    public static void show(final String text) {
        if (text == null || text.isEmpty())
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppHolder.get(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        synchronized (ShortcutBaseT.class) {
            if (handler == null) handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(text);
            }
        });
    }
}
