/*
 * Resolves a font name to a Typeface and caches it in a static map: built-in family names map to
 * system typefaces, and any other name loads from a file in the internal "resources" folder if
 * present, otherwise from assets under fonts/. Below SDK 11 it returns the default typeface
 * without caching.
 */
package com.garraria;

import android.graphics.Typeface;

import com.garraria.io.IO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontCache {
    static Map<String, Typeface> types = new HashMap<>();

    public static Typeface Get(String name) {
        if(AppInfo.getOsVersion() < 11)
            return Typeface.DEFAULT;

        Typeface t = types.get(name);
        if (t == null) {
            if (name.equals("monospace")) t = Typeface.MONOSPACE;
            else if (name.equals("sans-serif")) t = Typeface.create("sans-serif", Typeface.NORMAL);
            else if (name.equals("sans-serif-medium")) t = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            else if (name.equals("sans-serif-light")) t = Typeface.create("sans-serif-light", Typeface.NORMAL);
            else if (name.equals("sans-serif-bold")) t = Typeface.create("sans-serif", Typeface.BOLD);
            else
                try {
                    File file = IO.FileFromInternalStoreAndName("resources", name);
                    if (file.exists())
                        t = Typeface.createFromFile(file);
                    else
                        t = Typeface.createFromAsset(AppHolder.get().getAssets(), "fonts/" + name);
                } catch (Exception e) {
                    // A failed load leaves t null, so nothing is cached, the caller receives null
                    // and the next call retries.
                    e.printStackTrace();
                }
            if (t != null) {
                types.put(name, t);
            }
        }
        return t;
    }

    public static void saveToMap(String name, Typeface type) {
        types.put(name, type);
    }
}
