/*
 * An ImageView that switches to FIT_CENTER scaling in both constructors and keeps a
 * TypedBase<Bitmap> adapter reference, which getAdapter returns.
 */
package ru.braravik;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdapterImageView extends ImageView {

    /**
     * Compared by identity in setAdapter, where passing the same reference makes the call return
     * without doing anything.
     */
    private TypedBase<Bitmap> mAdapter;

    public AdapterImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public AdapterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public TypedBase<Bitmap> getAdapter() {
        return mAdapter;
    }

    public void handleDataChanged() {
        if (mAdapter != null) {
            throw null;
        }
    }

    // Assigning a different adapter is not supported and always fails.
    public void setAdapter(TypedBase<Bitmap> adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            throw null;
        }
        throw null;
    }


}
