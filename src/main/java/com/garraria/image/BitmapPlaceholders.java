/*
 * Shared static defaults for a placeholder bitmap, its padding fraction and fill color.
 */
package com.garraria.image;

import android.graphics.Bitmap;

public class BitmapPlaceholders {
    public static Bitmap PLACEHOLDER;
    public static float PLACEHOLDER_PADDING_PERCENT = 0.33f;
    public static Integer COLOR_PLACEHOLDER = 0xFFFFFF;


}
