/*
 * Exposes the close-dialog drawable resource id used by the update dialog's close image.
 */
package com.session.updates;

public final class UpdateDrawableIds {
    public static final int close_dialog = R.drawable.close_dialog;

}
