/*
 * Helpers for LinearLayout: they add blank spacer views and attach a layout-change animation.
 */
package com.session.core.utils;

import android.animation.LayoutTransition;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.garraria.AppInfo;
import com.garraria.shorts.LPL;

public class LinearLayoutUtils {

    private LinearLayoutUtils() {
    }

    /**
     * Adds an empty View sized with LPL.create(height) and returns it, so the caller can change it
     * later.
     */
    public static View addSpace(LinearLayout w, int height) {
        View space = new View(w.getContext());
        w.addView(space, LPL.create(height).get());
        return space;
    }

    public static void setAnimations(final LinearLayout layout) {

        // Uses the default duration of 200 ms.
        setAnimations(layout, 200);
    }

    public static void setAnimations(final LinearLayout layout, int duration) {
        // On OS version 10 and below, no transition is set.
        if (AppInfo.getOsVersion() > 10) {
            LayoutTransition transitioner = new LayoutTransition();
            transitioner.setDuration(duration);
            // The extra transition types are turned on only from SDK 16 onward. Earlier versions
            // keep LayoutTransition's defaults.
            if (Build.VERSION.SDK_INT >= 16) {
                transitioner.enableTransitionType(LayoutTransition.CHANGING);
                transitioner.enableTransitionType(LayoutTransition.APPEARING);
                transitioner.enableTransitionType(LayoutTransition.DISAPPEARING);
                transitioner.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
                transitioner.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            }
            layout.setLayoutTransition(transitioner);
        }
    }

    /**
     * Same as addSpace above, but inserts the spacer at the given index and does not return it.
     */
    public static void addSpace(LinearLayout w, int index, int height) {
        w.addView(new View(w.getContext()), index, LPL.create(height).get());
    }
}
