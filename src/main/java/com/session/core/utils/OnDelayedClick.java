/*
 * A click listener that drops repeat clicks. A single static flag is shared by every instance, so
 * a click on any of these listeners blocks all of them for 150 ms.
 */
package com.session.core.utils;

import android.view.View;

import com.garraria.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OnDelayedClick implements View.OnClickListener {
    private static AtomicBoolean hasRun = new AtomicBoolean(false);

    // Runs the action only if no click was handled in the last 150 ms.
    private static void Run(Runnable action) {
        // compareAndSet lets only one click through while the flag is set.
        if (hasRun.compareAndSet(false, true)) {
            action.run();
            Delayed.Run(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared 150 ms after the action returns. Exceptions are caught
                    // inside the action, so the flag is always reset.
                    hasRun.set(false);
                }
            }, 150);
        }
    }

    @Override
    public void onClick(View v) {
        Run(new Runnable() {

            @Override
            public void run() {
                try {
                    onDelayClick();
                } catch (Throwable e) {
                    Logger.send("ErrorClick", e);
                }
            }
        });
    }

    public abstract void onDelayClick();
}
