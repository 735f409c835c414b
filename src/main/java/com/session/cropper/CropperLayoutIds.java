/*
 * Holds one fixed int constant under a layout-style name.
 */
package com.session.cropper;

public final class CropperLayoutIds {
   public static final int crop_image_view = 2131558455;
}
