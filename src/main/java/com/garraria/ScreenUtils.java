/*
 * Wraps the application's resources and display metrics for layout code: device class by screen
 * diagonal, pixel conversions and string lookup. Scaled sizes multiply density by a screen scale
 * factor computed once from the shorter screen side against a 380 dp reference, so layouts grow or
 * shrink with the screen; the NotScaled variants skip that factor. Strings come from the optional
 * stringProvider first and fall back to app resources.
 */
package com.garraria;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenUtils {

    private static final int recommendedScreenWidthDP = 380;
    private static final float maxScreenScaleFactorOffset = 0.5f;
    private static float screenScaleFactor = 1.0f;
    private static final AtomicBoolean isCalculatedScreenScaleFactor = new AtomicBoolean(false);
    private static Boolean isFablet;
    public static StringProvider stringProvider;
    public static Float _w;
    static Boolean is_phone;

    public static boolean IsPhone() {
        if (is_phone == null) {
            DisplayMetrics d = ScreenUtils.getDisplayMetrics();
            double ratio = Math.pow(Math.pow(d.widthPixels, 2) + Math.pow(d.heightPixels, 2), 0.5) / d.densityDpi;
            // Diagonal pixels over densityDpi approximates inches; under 5 counts as a phone, and
            // the result is cached.
            is_phone = ratio < 5;
        }
        return is_phone;
    }

    public static boolean getBool(int id) {
        return getResources().getBoolean(id);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static float getDensity() {
        // For example, density 2 with scale factor 1.2 gives 2.4, so getRealSize(10) returns 24
        // pixels.
        return getDensityNotScaled() * getScreenScaleFactor();
    }

    public static float getDensityNotScaled() {
        return getResources().getDisplayMetrics().density;
    }

    public static float getDim(int id) {
        return getResources().getDimension(id);
    }

    public static int getDisplayH() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayMax() {
        return Math.max(getDisplayW(), getDisplayH());
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static int getDisplayMin() {
        return Math.min(getDisplayW(), getDisplayH());
    }

    public static int getDisplayW() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public static double getH() {
        int w = AppHolder.get().getResources().getDisplayMetrics().widthPixels;
        int h = AppHolder.get().getResources().getDisplayMetrics().heightPixels;
        // Returns the longer display side in pixels, read fresh on each call unlike getW.
        return w < h ? h : w;
    }

    public static int getInt(int id) {
        return getResources().getInteger(id);
    }

    public static float getRealSize(int size) {
        return (size * getDensity());
    }

    public static float getRealSize(float size) {
        return (size * getDensity());
    }

    public static int getRealSizeInt(int size) {
        return (int) (size * getDensity());
    }

    public static int getRealSizeIntNotScaled(int size) {
       return (int) (size * getDensityNotScaled());
    }

    public static float getRealSizeNotScaled(int size) {
        return (size * getDensityNotScaled());
    }

    public static float getRealTextSize(float size) {
        // The screen scale factor cancels here, leaving size times density over scaledDensity;
        // with density 2 and scaledDensity 2.6 from a 1.3 font scale, 13 becomes 10, removing the
        // user's font scale.
        return (size * getDensity() / getScale());
    }

    public static Resources getResources() {
        return AppHolder.get().getResources();
    }

    public static float getScale() {
        return getResources().getDisplayMetrics().scaledDensity * getScreenScaleFactor();
    }

    // Scales relative to the recommended width, clamped to [0.5, 1.5]; computed once.
    public static float getScreenScaleFactor() {
        if (isCalculatedScreenScaleFactor.compareAndSet(false, true)) {
            // For example, a 1080 px shorter side at density 3 gives 1080 / (3 * 380) = 0.95,
            // inside the clamp range.
            screenScaleFactor = getW() / (getDensityNotScaled() * recommendedScreenWidthDP);
            screenScaleFactor = Math.max(screenScaleFactor, maxScreenScaleFactorOffset);
            screenScaleFactor = Math.min(screenScaleFactor, (2 - maxScreenScaleFactorOffset));
        }
        return screenScaleFactor;
    }

    public static int getScreenSize() {
        // Returns one of the Configuration SCREENLAYOUT_SIZE constants, from small to xlarge, or
        // undefined.
        return getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static String getStr(int id) {
        String result = "";
        if (stringProvider != null) {
            String s = stringProvider.getString(id);
            if (s != null)
                return s;
        }
        try {
            result = getResources().getString(id);
        } catch (Exception e) {
            Logger.send("ErrorString", e, id + "");
        }
        // Resource misses are logged and yield an empty string, never null.
        return result != null ? result : "";
    }

    public static String getStr(String id) {
        if (stringProvider != null) {
            String s = stringProvider.getString(id);
            if (s != null)
                return s;
        }
        return getStringResourceByName(id);
    }

    public static String getStringResourceByName(String aString) {
        try {
            String packageName = AppInfo.getPackageName();
            // An unknown name gives id 0, which getStr(int) logs and turns into an empty string;
            // the name itself is returned only if the lookup here throws.
            int resId = getResources().getIdentifier(aString, "string", packageName);
            return getStr(resId);
        } catch (Exception e) {
            Logger.send("ErrorString", e, aString + "");
            return aString;
        }
    }

    public static float getTextSize(float size) {
        return size / getScale();
    }

    public static float getW() {
        if (_w == null) {
            float w = AppHolder.get().getResources().getDisplayMetrics().widthPixels;
            float h = AppHolder.get().getResources().getDisplayMetrics().heightPixels;
            // Caches the shorter display side, so the value is the same in either orientation.
            _w = (w > h) ? h : w;
        }
        return _w;
    }

    public static boolean isFablet() {
        if (isFablet == null) {
            DisplayMetrics d = ScreenUtils.getDisplayMetrics();
            double ratio = Math.pow(Math.pow(d.widthPixels, 2) + Math.pow(d.heightPixels, 2), 0.5) / d.densityDpi;
            // Diagonals from 5 up to but not including 7 inches count as this in-between class;
            // IsPhone covers below 5, so larger screens fit neither.
            isFablet = ratio >= 5 && ratio < 7;
        }
        return isFablet;
    }

    public static interface StringProvider {
        /**
         * Returning null from either method sends getStr on to the resource lookup.
         */
        public String getString(int id);

        public String getString(String id);
    }
}
