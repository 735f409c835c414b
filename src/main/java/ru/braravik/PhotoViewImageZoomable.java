/*
 * A zoomable, pannable image view that draws its bitmap through two matrices. A base matrix fits
 * and centers the drawable inside the view, and a transform matrix holds the user's zoom and pan;
 * the two are combined into the image matrix on every change. Touches go to a GestureDispatcher
 * whose listener pans on MOVE, clicks on a single tap and zooms on pinch, while D-pad keys step
 * the zoom. A vertical drag at fit scale either springs back through an animated zoom-to-fit or,
 * past a distance threshold, slides the view away and finishes the hosting Activity.
 * setImageBitmap and onLayout rebuild the base matrix, and every zoom or pan ends in
 * updateImageMatrix, which also notifies the transform listener.
 */
package ru.braravik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.garraria.AnimationUtils;
import com.garraria.RealSizes;
import com.garraria.ui.ImageTarget;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"JavaDoc", "WeakerAccess", "unused"})
public class PhotoViewImageZoomable extends AdapterImageView implements ImageTarget {

    // Limits apply to the transform scale: 1 shows the whole image fitted to the view, and 6 is
    // six times that fit.
    public float MIN_SCALE = 1;
    public float MAX_SCALE = 6;

    /**
     * The zoom factor when zooming in.
     */
    public final float ZOOM_IN_FACTOR = 1.3f;

    /**
     * The zoom factor when zooming out.
     */
    public final float ZOOM_OUT_FACTOR = 0.7692308f;

    /**
     * Transformation applied on top of the base matrix.
     */
    private final Matrix mTransformMatrix = new Matrix();
    // The same instance is reused by every resultMatrix call, so a returned result is overwritten
    // by the next call.
    private Matrix mResultMatrix;
    // Fit-and-center matrix for the current drawable and view size; null while there is no
    // drawable.
    private Matrix mBaseMatrix;

    // Set from the measure specs in onMeasure and used by move as the pan bounds; both stay -1
    // until the first measure.
    public int mScreenWidth = -1;
    public int mScreenHeight = -1;

    private final GestureDispatcher mScaleAndSwipeDetector;

    private OnTransformListener mOnTransformListener;

    public PhotoViewImageZoomable(Context context) {
        this(context, null);
    }

    public PhotoViewImageZoomable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run before the constructor body, so mOnGestureListener is already
        // non-null here.
        mScaleAndSwipeDetector = new GestureDispatcher(mOnGestureListener);
        // MATRIX makes ImageView draw with the matrix set in updateImageMatrix instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    // Adds to the transform the shift that keeps the displayed image from leaving a gap. An axis
    // shorter than the view is centered, and a longer one has its near edge pulled back to the
    // view edge. The caller must apply the matrix afterwards.
    private void center(boolean horizontal, boolean vertical) {
        final Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        float height;
        float width;

        float deltaX = 0;
        float deltaY = 0;

        final Matrix m = resultMatrix();
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        m.mapRect(rect);

        height = rect.height();
        width  = rect.width();

        if (vertical) {
            final int viewHeight = getHeight();
            if (height < viewHeight) {
                // E.g. a 500 px tall image with top 100 in a 1000 px view gets deltaY = 250 − 100
                // = 150, so its top lands at 250.
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            final int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        mTransformMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public void Clear() {
        setImageBitmap(null);
    }

    @Override
    public void Set(Bitmap bmp, boolean asyncLoaded) {
        setImageBitmap(bmp);
    }

    @Nullable
    @Override
    public Integer getContainerWidth() {
        return getWidth();
    }

    // Factors above 1 zoom in; all others, including exactly 1, take the zoom-out path, which also
    // recenters.
    private void doZoom(float factor) {
        if (factor > 1) {
            doZoomIn(factor);
        } else {
            doZoomOut(factor);
        }
    }

    // Same split with an explicit pivot, used by pinch zoom so scaling happens about the given
    // focus point.
    private void doZoom(float factor, float px, float py) {
        if (factor > 1) {
            doZoomIn(factor, px, py);
        } else {
            doZoomOut(factor, px, py);
        }
    }

    private void doZoomIn(float factor) {
        // The step is capped so it cannot end above MAX_SCALE, e.g. 5.9 × 1.3 stops at 6.
        if (getScale() >= MAX_SCALE) {
            return;
        }
        factor = Math.min(factor, MAX_SCALE / getScale());
        final float px = getWidth() / 2f;
        final float py = getHeight() / 2f;
        mTransformMatrix.postScale(factor, factor, px, py);
        updateImageMatrix();
    }

    private void doZoomIn(float factor, float px, float py) {
        if (getScale() >= MAX_SCALE) {
            return;
        }
        factor = Math.min(factor, MAX_SCALE / getScale());
        mTransformMatrix.postScale(factor, factor, px, py);
        updateImageMatrix();
    }

    private void doZoomOut(float factor) {
        if (getScale() <= MIN_SCALE) {
            return;
        }
        final float px = getWidth() / 2f;
        final float py = getHeight() / 2f;

        // A step that would reach MIN_SCALE replaces the whole transform, discarding the pan,
        // instead of scaling. E.g. 1.2 × 0.7692308 ≈ 0.92 snaps back to exactly MIN_SCALE.
        if (getScale() * factor <= MIN_SCALE) {
            mTransformMatrix.setScale(MIN_SCALE, MIN_SCALE, px, py);
        } else {
            mTransformMatrix.postScale(factor, factor, px, py);
        }

        // Zooming out can open gaps at the edges, so the image is pulled back before it is shown.
        center(true, true);
        updateImageMatrix();
    }

    private void doZoomOut(float factor, float px, float py) {
        if (getScale() <= MIN_SCALE) {
            return;
        }
        if (getScale() * factor <= MIN_SCALE) {
            mTransformMatrix.setScale(MIN_SCALE, MIN_SCALE, px, py);
        } else {
            mTransformMatrix.postScale(factor, factor, px, py);
        }

        center(true, true);
        updateImageMatrix();
    }

    // Reads the x scale of the transform alone, so the result is the zoom relative to the base
    // fit. The transform only ever receives uniform scales and translations, so MSCALE_X is the
    // whole zoom.
    public float getScale() {
        float[] values = new float[9];
        mTransformMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // Returns a copy, so callers cannot change the view's transform through it.
    public Matrix getTransformMatrix() {
        return new Matrix(mTransformMatrix);
    }

    // Fits the drawable inside the view with one uniform scale, capped at MAX_SCALE, and centers
    // it. E.g. a 2000×1000 image in a 1080×1920 view gets min(0.54, 1.92) = 0.54, is drawn
    // 1080×540 and is shifted down (1920 − 540) / 2 = 690.
    private Matrix getProperBaseMatrix() {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        final float drawableWidth = getDrawable().getIntrinsicWidth();
        final float drawableHeight = getDrawable().getIntrinsicHeight();

        float widthScale = Math.min(viewWidth / drawableWidth, MAX_SCALE);
        float heightScale = Math.min(viewHeight / drawableHeight, MAX_SCALE);
        final float scale = Math.min(widthScale, heightScale);

        Matrix baseMatrixNew = new Matrix();
        baseMatrixNew.setScale(scale, scale);

        final float tw = (viewWidth - drawableWidth * scale) / 2f;
        final float th = (viewHeight - drawableHeight * scale) / 2f;
        baseMatrixNew.postTranslate(tw, th);
        return baseMatrixNew;
    }

    /**
     * Returns the base matrix combined with the current transformation.
     */
    private Matrix resultMatrix() {
        if (mResultMatrix == null) {
            mResultMatrix = new Matrix();
        }
        // Base first, then the transform, so zoom and pan act in view coordinates on the already
        // fitted image.
        mResultMatrix.set(mBaseMatrix);
        mResultMatrix.postConcat(mTransformMatrix);

        float[] values = new float[9];
        mResultMatrix.getValues(values);
        return mResultMatrix;
    }

    private void setDisplayMetrics(int wWidth, int wHeight) {
        mScreenWidth = wWidth;
        mScreenHeight = wHeight;
    }

    private void updateBaseMatrix() {
        if (getDrawable() == null)
            mBaseMatrix = null;
        else
            mBaseMatrix = getProperBaseMatrix();
    }

    // Every zoom and pan path ends here, so the listener hears about each change once it is
    // visible.
    private void updateImageMatrix() {
        setImageMatrix(resultMatrix());
        if (mOnTransformListener != null) mOnTransformListener.onTransform(this);
    }

    // Jumps to the given scale about the view center; setScale drops any previous pan.
    private void zoomTo(float scale) {
        if (getDrawable() != null) {
            final float px = getWidth() / 2f;
            final float py = getHeight() / 2f;
            mTransformMatrix.setScale(scale, scale, px, py);
            updateImageMatrix();
        }
    }

    // Animates to a target scale focused on (px, py). The pivot is clamped so the zoomed image
    // still covers the view, the transform is reset to fit, and a view-level scale and translate
    // animation plays. When it ends, the real matrix is set to the same end state. isAnimation
    // stops a second call from starting while one runs.
    private void zoomToAnim(final float scale, float px, float py) {
        if (getDrawable() != null) {
            try {
                if (isAnimation) {
                    return;
                }
                isAnimation = true;
                clearAnimation();
                float w2 = getMeasuredWidth() / 2, h2 = getMeasuredHeight() / 2;
                final float fromScale = getScale();
                float[] v = new float[9];
                mTransformMatrix.getValues(v);
                final float fromTransX = v[Matrix.MTRANS_X];
                final float fromTransY = v[Matrix.MTRANS_Y];

                float width = getMeasuredWidth();
                float height = getMeasuredHeight();
                float imw = getDrawable().getIntrinsicWidth();
                float imh = getDrawable().getIntrinsicHeight();
                float x_zero = 0, y_zero = 0;
                // Works out where a fit-center image lies: x_zero or y_zero becomes the letterbox
                // margin, and width or height becomes the far image edge. E.g. a 500×1000 image in
                // a 1000×1000 view gives imw 500, x_zero 250 and width 750.
                if (imw / imh < width / height) {
                    imw = height * imw / imh;
                    x_zero = (width - imw) / 2f;
                    width -= x_zero;
                } else {
                    imh = width * imh / imw;
                    y_zero = (height - imh) / 2f;
                    height -= y_zero;
                }
                // Moves the pivot inward so that, at the target scale, half a view fits between it
                // and each image edge. With the example above, scale 6 and px 260: (260 − 250) × 6
                // = 60 < 500, so px becomes 250 + 500/6 ≈ 333.
                if ((px - x_zero) * scale < w2) {
                    px = x_zero + w2 / scale;
                } else if ((width - px) * scale < w2) {
                    px = width - w2 / scale;
                }
                if ((py - y_zero) * scale < h2) {
                    py = y_zero + h2 / scale;
                } else if ((height - py) * scale < h2) {
                    py = height - h2 / scale;
                }

                // A scale of 1 about any point is the identity, so the image is drawn at fit while
                // the view-level animation reproduces the zoom from fromScale.
                mTransformMatrix.setScale(1.0f, 1.0f, getWidth() / 2f, getHeight() / 2f);
                updateImageMatrix();

                final float ppx = px;
                final float ppy = py;

                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, scale, fromScale, scale, w2, h2);

                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(300);
                animationSet.setFillEnabled(true); // Need this to stay in the given state
                animationSet.setFillBefore(true);
                animationSet.setFillAfter(true);
                scaleAnimation.setFillEnabled(true); // Need this to stay in the given state
                scaleAnimation.setFillBefore(true);
                scaleAnimation.setFillAfter(true);
                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The end state is applied on the main looper after the animation
                        // finishes, and only while isAnimation is still set.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAnimation) {
                                    clearAnimation();
                                    mTransformMatrix.setScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                                    if (scale != MIN_SCALE) {
                                        // Shifting by scale × (center − pivot) brings the pivot to
                                        // the view center, since scaling about the center maps p
                                        // to c + scale·(p − c); at MIN_SCALE no pan is kept.
                                        mTransformMatrix.postTranslate(scale * (-ppx + getWidth() / 2f), scale * (-ppy + getHeight() / 2f));
                                    }
                                    updateImageMatrix();
                                    isAnimation = false;
                                }
                            }
                        });
                    }

                });

                // Zooming in slides to the pivot-centered offset. Zooming out to fit starts from
                // the old pan, which is MTRANS minus the −(fromScale − 1)·w/2 that scaling about
                // the center contributes, and slides it to zero.
                TranslateAnimation translateAnimation;
                if (scale != MIN_SCALE)
                    translateAnimation = new TranslateAnimation(0, scale * (-ppx + getWidth() / 2f), 0, scale * (-ppy + getHeight() /
                            2f));
                else
                    translateAnimation = new TranslateAnimation(fromTransX + (fromScale - 1) * getWidth() / 2f, 0, fromTransY + (
                            fromScale - 1) * getHeight() / 2f, 0);

                translateAnimation.setFillEnabled(true); // Need this to stay in the given state
                translateAnimation.setFillBefore(true);
                translateAnimation.setFillAfter(true);
                animationSet.addAnimation(translateAnimation);

                startAnimation(animationSet);
            } catch (Exception er) {
                // Clearing the flag here keeps a failed start from blocking later animations.
                isAnimation = false;
                er.printStackTrace();
            }
        }
    }

    public boolean isMaxZoomed() {
        return getScale() >= MAX_SCALE;
    }

    // Both compare the transform scale, so MIN_SCALE means the base fit, whatever the pan.
    public boolean isMinZoomed() {
        return getScale() <= MIN_SCALE;
    }

    // isAnimation swallows touches and blocks new zoom animations while one runs.
    // isDestroyAnimation, once set by the dismiss slide, is never cleared in this class and turns
    // every later touch and gesture into a no-op.
    boolean isAnimation = false;
    boolean isDestroyAnimation = false;
    // Per-gesture state reset on ACTION_DOWN. isMovingGesture turns false once a pinch happens,
    // the direction flags lock to the first move's dominant axis, and sumMovingY and lastMovingY
    // track the vertical drag for the dismiss decision.
    boolean isMovingGesture = true;
    boolean isMovingByY = true;
    boolean isMovingDirectionUnknown = true;
    float sumMovingY = 0f;
    float lastMovingY = 0f;

    /**
     * Manage gesture events.
     */
    private final GestureDispatcher.GestureScaleListener mOnGestureListener = new GestureDispatcher.GestureScaleListener() {

        @Override
        public boolean onGesture(SwipeGestureDetector.GestureType gestureType, float dx, float dy) {
            if (isDestroyAnimation) return true;

            boolean result = true;

            switch (gestureType) {
                case SINGLETAP:
                    // A tap after a pinch in the same touch sequence is not treated as a click.
                    if (isMovingGesture) performClick();
                    break;
                case MOVE:
                    if (isMovingGesture) {
                        result = move(dx, dy);
                    }
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public boolean onScale(float sf, float px, float py) {
            if (isDestroyAnimation) return true;
            // Ends panning, clicking and the dismiss check for the rest of this touch sequence.
            isMovingGesture = false;
            doZoom(sf, px, py);
            return true;

        }
    };

    // Pans the transform by the scroll distance, where positive values move the content left or
    // up. It clamps so a zoomed image's edges never open a gap inside mScreenWidth ×
    // mScreenHeight, and returns false when a horizontal move cannot pan. At fit scale, vertical
    // moves are not clamped, so the image can be dragged toward dismissal.
    public boolean move(final float distanceX, final float distanceY) {
        if (getDrawable() == null) {
            return false;
        }

        final float currentScale = getScale();

        // A scale up to 1.01 still counts as unzoomed.
        boolean noScaling = currentScale - 1 <= 0.01f;

        if (currentScale >= 1) {
            float deltaX = distanceX;
            float deltaY = distanceY;

            Matrix m = resultMatrix();
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            m.mapRect(rect);

            final int mw = mScreenWidth;
            final int mh = mScreenHeight;

            final boolean movingByX = Math.abs(distanceX) >= Math.abs(distanceY);

            // Stops at the left edge: e.g. with left at −30 and deltaX −50, the edge would move to
            // 20, so deltaX becomes −30 and the left edge lands on 0.
            if (rect.left - deltaX > 0) {
                deltaX = rect.left;
            }

            if (!noScaling) {
                if (rect.top - deltaY > 0) {
                    deltaY = rect.top;
                }
            }

            // deltaX equals its absolute value only when it is non-negative, i.e. a leftward move,
            // which may not pull the right edge inside mw.
            if (deltaX == Math.abs(deltaX))
                if (deltaX > rect.right - mw) {
                    deltaX = rect.right - mw;
                }

            if (!noScaling) {
                if (deltaY == Math.abs(deltaY)) {
                    if (deltaY > rect.bottom - mh) {
                        deltaY = rect.bottom - mh;
                    }
                }
            }

            // The dominant axis of the first move fixes the direction for the whole gesture.
            if (isMovingDirectionUnknown && movingByX) {
                isMovingByY = false;
            }
            isMovingDirectionUnknown = false;

            // An image narrower than the screen on both sides is not panned horizontally.
            if (rect.left > 0 && rect.right < mw) {
                deltaX = 0;
            }

            if (!noScaling) {
                if (rect.top > 0 && rect.bottom < mh) {
                    deltaY = 0;
                }
            }

            // A blocked horizontal move is reported as unhandled, except during a vertical-locked
            // drag at fit scale.
            if (deltaX == 0 && movingByX && (!isMovingByY || !noScaling)) {
                return false;
            }

            // Vertical dismiss drags follow the finger at half speed.
            if (isMovingByY && noScaling) {
                deltaY = deltaY / 2f;
            }

            // Translation is by −deltaY, so a positive sumMovingY means the content has moved down
            // overall.
            sumMovingY -= deltaY;
            lastMovingY = -deltaY;
            mTransformMatrix.postTranslate(-deltaX, -deltaY);
            updateImageMatrix();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up and down step the zoom and consume the key; other keys go to ImageView.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                zoomIn();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                zoomOut();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A new size changes the fit, so the base matrix is rebuilt and the image matrix
        // reapplied.
        if (getDrawable() != null) {
            updateBaseMatrix();
            updateImageMatrix();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stores the sizes the parent offers in the specs, before ImageView decides the measured
        // size.
        setDisplayMetrics(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onAnimate() {
    }

    @Override
    public void onAsyncSet(Bitmap bmp) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a zoom animation or the dismiss slide, every touch is swallowed and nothing
        // reaches the detector.
        if (isDestroyAnimation || isAnimation) return true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isAnimation = false;
            clearAnimation();

            isMovingGesture = true;
            isMovingByY = true;
            isMovingDirectionUnknown = true;
            sumMovingY = 0;

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            boolean noScaling = getScale() - 1 <= 0.01f;
            // Only a vertical-locked, pinch-free drag at fit scale is judged for dismissal.
            if (isMovingGesture && !isMovingDirectionUnknown && isMovingByY && noScaling && !isDestroyAnimation) {
                int minDist = RealSizes.intSize1;
                final int animTime = 300;

                // Springs back unless the total drag reaches RealSizes.intSize50 and the last step
                // was at least RealSizes.intSize1 in the same direction as the total, so a slow or
                // reversed release cancels.
                if (Math.abs(sumMovingY) < RealSizes.intSize50 || !(lastMovingY >= minDist && sumMovingY > 0 || lastMovingY <= -minDist && sumMovingY < 0)) {
                    zoomMinAnim(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
                } else {
                    isAnimation = true;
                    isDestroyAnimation = true;
                    int toy = 0;
                    // The slide target is a full view height in the drag direction, and the end
                    // callback posts finish(), so the context must be an Activity.
                    if (sumMovingY > 0)
                        toy = getMeasuredHeight();
                    else
                        toy = -getMeasuredHeight();
                    sumMovingY = 0;
                    clearAnimation();
                    AnimationUtils.fromy_and_show(this, animTime, toy, true, new AnimationUtils.EndCallback() {
                        @Override
                        public void onEnd() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Activity) getContext()).finish();
                                }
                            });
                        }
                    });

                }
            }
        }
        // Every event, including DOWN and UP, still goes to the gesture dispatcher.
        return mScaleAndSwipeDetector.onTouchEvent(event);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The new drawable gets dithering and a refit base matrix; the image matrix itself is
        // reapplied on the next layout or transform change.
        super.setImageBitmap(bm);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
        updateBaseMatrix();
    }

    public void setOnTransformListener(OnTransformListener onTransformListener) {
        mOnTransformListener = onTransformListener;
    }

    public void zoomIn() {
        doZoom(ZOOM_IN_FACTOR);
    }

    public void zoomMax() {
        zoomTo(MAX_SCALE);
    }

    public void zoomMaxAnim(float px, float py) {
        zoomToAnim(MAX_SCALE, px, py);
    }

    public void zoomMin() {
        zoomTo(MIN_SCALE);
    }

    public void zoomMinAnim(float px, float py) {
        zoomToAnim(MIN_SCALE, px, py);
    }

    // 0.7692308 ≈ 1 / 1.3, so a zoom-in followed by a zoom-out returns close to the start scale
    // unless the MAX_SCALE cap or the MIN_SCALE snap intervened.
    public void zoomOut() {
        doZoom(ZOOM_OUT_FACTOR);
    }

    public interface OnTransformListener {

        public void onTransform(PhotoViewImageZoomable photoViewImageZoomable);

    }

}
