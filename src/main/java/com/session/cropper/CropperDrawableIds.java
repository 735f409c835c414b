/*
 * Holds two fixed int constants under drawable-style names.
 */
package com.session.cropper;

public final class CropperDrawableIds {
   public static final int ic_rotate_right_white_24dp = 2131231024;
   public static final int ic_check_white_24dp = 2131230993;
}
