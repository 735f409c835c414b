/*
 * An ImageView target that applies the crop flag passed to Set, using CENTER_CROP when it is true
 * and FIT_CENTER otherwise. ImageLoader's bitmap path always passes true. The view ignores async
 * decode and animate callbacks.
 */
package com.garraria.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import com.garraria.ui.ImageTarget;

import org.jetbrains.annotations.Nullable;

public class LoaderImageView
        extends AppCompatImageView implements ImageTarget {

    public LoaderImageView(Context context) {
        super(context);
    }

    @Override
    public void Clear() {
        setImageBitmap(null);
    }


    public void Set(Bitmap bitmap, boolean crop) {
        if (crop) {
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }
        setImageBitmap(bitmap);
    }

    public void onAsyncSet(Bitmap bitmap) {

    }

    public void onAnimate() {

    }

    @Nullable
    public Integer getContainerWidth() {
        // The laid-out width, which is 0 before the first layout pass.
        return getWidth();
    }

}
