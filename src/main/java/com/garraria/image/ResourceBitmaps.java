/*
 * Decodes drawable resources into bitmaps and keeps them in ImageLoader's shared LRU, so they
 * share its memory budget with URL images.
 */
package com.garraria.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garraria.AppHolder;

import java.util.HashMap;

public class ResourceBitmaps {

    static HashMap<Integer, Bitmap> hashMap = new HashMap<>();


    public static void Clean() {
        hashMap.clear();
    }

    public static Bitmap get(Integer resource) {
        // The prefix keeps resource keys apart from URL keys in the shared cache.
        String key ="bitmaps_"+resource.toString();

        Bitmap bitmap = ImageLoader.getBitmapFromMemCache(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AppHolder.get().getResources(), resource);
            // A resource that decodes to null is not cached, so each later call decodes again.
            if (bitmap != null) {
                ImageLoader.addBitmapToMemoryCache(key, bitmap);
            }
        }
        return bitmap;
    }

}
