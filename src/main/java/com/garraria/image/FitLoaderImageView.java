/*
 * An ImageView target for ImageLoader that always scales with FIT_CENTER, set once in the
 * constructor, so Set ignores its crop flag. It shows bitmaps directly and reports no container
 * width. It also lets callers read back the bitmap it currently shows.
 */
package com.garraria.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.garraria.ui.ImageTarget;

import org.jetbrains.annotations.Nullable;

public class FitLoaderImageView
        extends AppCompatImageView implements ImageTarget, BitmapProvider {


    public FitLoaderImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void Clear() {
        setImageBitmap(null);
    }

    public void Set(Bitmap bitmap, boolean crop) {
        setImageBitmap(bitmap);
    }

    public void onAsyncSet(Bitmap bitmap) {

    }

    public void onAnimate() {

    }


    /**
     * Null tells callers that no container width is known for this view.
     */
    @Nullable
    public Integer getContainerWidth() {
        return null;
    }


    @Nullable
    public Bitmap findBitmap() {
        // If no drawable is set, or it is not a BitmapDrawable (for example a GifDrawable from
        // ImageLoader's GIF path), the cast or call throws and null is returned instead.
        try {
            return ((BitmapDrawable) getDrawable()).getBitmap();
        } catch (Exception ignored) {
        }
        return null;
    }

}
