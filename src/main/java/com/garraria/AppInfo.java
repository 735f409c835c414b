/*
 * Provides app and device facts read from the context that AppHolder returns: device class by
 * screen diagonal, app label and version, device name, fixed network timeouts, bitmap decode
 * options and a user agent supplied through a callback. The phone flag, version code and user
 * agent are computed on first use and kept in static fields, so later calls skip the lookups.
 * setUserAgentMethod must run before getUserAgent for the agent to be anything but empty.
 */
package com.garraria;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import kotlin.jvm.functions.Function0;

public class AppInfo {
    static Function0<String> getter;
    static String ua = "";
    static Integer appVersionCode;
    static Boolean is_phone;

    public static boolean IsPhone() {
        if (is_phone == null) {
            DisplayMetrics d = AppHolder.get().getResources().getDisplayMetrics();
            // The pixel diagonal divided by densityDpi gives roughly the diagonal in inches; for
            // example 720x1280 at 320 dpi gives about 1469 / 320 = 4.6, so the device counts as a
            // phone, while 5 or more does not.
            double ratio = Math.pow(Math.pow(d.widthPixels, 2) + Math.pow(d.heightPixels, 2), 0.5) / d.densityDpi;
            if (ratio >= 5) {
                is_phone = false;
            } else {
                is_phone = true;
            }
        }
        return is_phone;
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Upper-cases the first letter at the start and the first letter after each whitespace,
        // passing other characters through, so "abc one" becomes "Abc One".
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    public static String getAppFolder() {
        return AppHolder.get().getCacheDir().getPath() + "/";
    }

    public static String getAppName() {
        try {
            ApplicationInfo applicationInfo = AppHolder.get().getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A label resource id of 0 means the label is stored as plain text; any exception,
            // such as a null label, makes the method return null.
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : AppHolder.get().getString(stringId);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAppVersionCode() {
        if (appVersionCode == null) {
            String packageName = AppHolder.get().getPackageName();
            try {
                // On failure the version code falls back to 1 and is cached like a real value.
                appVersionCode = AppHolder.get().getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                appVersionCode = 1;
            }
        }
        return appVersionCode;
    }

    public static String getAppVersionName() {
        String packageName = AppHolder.get().getPackageName();
        try {
            return AppHolder.get().getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getConnectTimeout() {
        return 15000;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive; when the model already begins with the manufacturer,
        // only the capitalized model is returned so the name is not repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static BitmapFactory.Options getOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        options.inMutable = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    public static String getOsReleaseVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName() {
        return AppHolder.get().getPackageName();
    }

    public static int getReadTimeout() {
        return 15000;
    }

    public static String getUserAgent() {
        // The getter is retried on each call while the cached agent is null or empty, so an empty
        // result is never kept.
        if ((AppInfo.ua == null || AppInfo.ua.isEmpty()) && AppInfo.getter != null)
            AppInfo.ua = AppInfo.getter.invoke();
        return AppInfo.ua;
    }

    public static void setUserAgentMethod(Function0<String> call)
    {
        AppInfo.getter = call;
    }
}
