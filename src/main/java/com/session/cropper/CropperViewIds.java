/*
 * Holds three fixed int constants under view-style names.
 */
package com.session.cropper;

public final class CropperViewIds {
   public static final int ImageView_image = 2131361797;
   public static final int CropProgressBar = 2131361795;
   public static final int CropOverlayView = 2131361794;
}
