/*
 * Drawer is a lightweight element that paints itself inside a hosting View and reacts to touches
 * the host forwards to it. Its rectangle comes from a lazily created BoundLayout, which places it
 * against the parent's size using margins, a fixed or stretched width and height, and edge
 * anchoring. draw fills the background and the press highlight, then hands over to the
 * RippleController. onTouchEvent keeps state between the down and the up (isTouchMe, eventX,
 * eventY) to decide whether the gesture is a click. Before any bound is read, draw calls
 * layout().validateBound() so that a change in parent size is noticed.
 */
package com.garraria.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garraria.RealSizes;

public class Drawer {
    /**
     * Shared by every Drawer. draw sets its color, which also sets its alpha, before each fill, so
     * no setting from one drawer carries over to the next.
     */
    static Paint paintBackground = new Paint();
    protected BoundLayout layout;
    protected Ripple.RippleController rippleController;
    protected View parent;
    /**
     * A null value means no background fill. The one-argument setBackgroundColor stores null for
     * any fully transparent color.
     */
    protected Integer color;
    protected Integer colorHighlight;
    /**
     * Scales the background color's own alpha in draw. Example: a color alpha of 200 with alpha
     * 128 gives 200*128/255, which is 100 after integer division.
     */
    protected int alpha = 255;
    /**
     * The base draw never reads these. TextDrawer uses them to offset the text and to size its
     * bound.
     */
    int padTop = 0, padBottom = 0, padLeft = 0, padRight = 0;
    boolean isVisible = true;

    public Ripple.RippleController getRipple() {
        return rippleController;
    }

    public Drawer(View parent) {
        this.parent = parent;
        this.rippleController = new Ripple.RippleController(this);
    }

    /**
     * Holds the down position. The click check at up and the ripple origin both measure from it.
     */
    private float eventX = 0, eventY = 0;
    /**
     * isTouchMe is true from a down inside the bound on a clickable parent until the next up or
     * cancel. isInRect_ is the last inside state seen on a move. isPerformClick blocks a second
     * click while a delayed one is still pending.
     */
    private boolean isTouchMe = false, isInRect = false, isInRect_ = false, isPerformClick = false;

    public void onAttach() {

    }

    public void onDetach() {
        rippleController.clear();
    }

    /**
     * Returns true only for a down inside the bound, or for an up, and only when a click listener
     * is set. Moves and cancels always return false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean isCancel = event.getAction() == MotionEvent.ACTION_CANCEL, isFirst = event.getAction() == MotionEvent.ACTION_DOWN,
                isLast = event.getAction() == MotionEvent.ACTION_UP, isMove = event.getAction() == MotionEvent.ACTION_MOVE;
        // Resets at every down so that state left over from an unfinished gesture is not counted.
        if (isFirst)
            isTouchMe = false;
        // Event coordinates are in the parent's space, the same space getBound uses.
        isInRect = getBound().contains(event.getX(), event.getY());
        // Handles the event only when this drawer already owns the gesture, or when it is a down
        // that lands inside the bound.
        if (isTouchMe || (isFirst && isInRect)) {
            if (isLast) {
                float x = event.getX(), y = event.getY();
                // The gesture counts as a click only if the up lies strictly within RealSizes.d10
                // of the down point on both axes. A longer drag is ignored.
                if (isTouchMe && Math.abs(x - eventX) < RealSizes.d10 && Math.abs(y - eventY) < RealSizes.d10)
                    if (!isPerformClick) {
                        // The click ripple starts at the down point, not at the up point.
                        if (rippleController.isActiveClick())
                            rippleController.add(eventX, eventY);
                        if (onClickListener != null)
                            if (rippleController.isClickDelayed()) {
                                isPerformClick = true;
                                parent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isPerformClick = false;
                                        onClickListener.onClick(parent);
                                    }
                                }, rippleController.getDuration() + 100);
                            } else onClickListener.onClick(parent);
                    }
            } else if (isFirst) {

                isInRect_ = false;
                // If the parent is not clickable, isTouchMe stays false. The up then fires no
                // click and no highlight is drawn.
                isTouchMe = parent.isClickable(); //info: проверяем рабочий ли это метод?!
                eventX = event.getX();
                eventY = event.getY();
                if (rippleController.isActiveLight())
                    rippleController.addLight(eventX, eventY);
                if (colorHighlight != null)
                    parent.invalidate();
                // In ParentViewLayout, returning true here stops the down from reaching drawers
                // below this one.
                if (onClickListener != null)
                    return true;
            }
        }
        // Redraws only when the pointer crosses the bound's edge, so the highlight toggles on and
        // off without a redraw on every move.
        if (isMove && isInRect != isInRect_) {
            isInRect_ = isInRect;
            parent.invalidate();
        }
        // Up or cancel ends the gesture. The redraw clears the highlight.
        if (isLast || isCancel) {
            if (colorHighlight != null)
                parent.invalidate();
            isTouchMe = false;
            if (isLast && onClickListener != null)
                return true;
        }
        return false;
    }

    public void draw(Canvas canvas) {

        if (!isVisible)
            return;
        // Must run before getBound so that a new parent size can mark the bound for recomputation.
        layout().validateBound();
        if (color != null) {
            paintBackground.setColor(color);
            paintBackground.setAlpha(Color.alpha(color) * alpha / 255);
            canvas.drawRect(getBound(), paintBackground);
        }
        // The highlight shows only while an owned gesture's pointer is inside the bound. It uses
        // colorHighlight's own alpha, not the drawer's alpha.
        if (isTouchMe && isInRect && colorHighlight != null) {
            paintBackground.setColor(colorHighlight);
            canvas.drawRect(getBound(), paintBackground);
        }
        // RippleController.draw invalidates the parent while any ripple remains, and that keeps
        // the animation frames coming.
        if (rippleController.hasRipples()) {
            rippleController.draw(canvas);
        }
    }

    public void drawAfter(Canvas canvas) {

    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Invalidates only on the main thread. A call from another thread takes effect at the next
     * redraw.
     */
    public void setBackgroundColor(int color) {
        if (Color.alpha(color) == 0)
            this.color = null;
        else this.color = color;
        if (Looper.getMainLooper() == Looper.myLooper())
            parent.invalidate();
    }

    /**
     * Unlike the one-argument form, this stores the color even when it is fully transparent.
     */
    public void setBackgroundColor(int color, int colorHighlight) {
        this.color = color;
        this.colorHighlight = colorHighlight;
        if (Looper.getMainLooper() == Looper.myLooper())
            parent.invalidate();
    }

    public BoundLayout layout() {
        // The first call creates a layout that stretches to the parent on both axes (-1).
        if (layout == null)
            layout = new BoundLayout(this, -1, -1);
        return layout;
    }

    /**
     * A width or height of -1 means stretch to the parent's edge minus the margins.
     */
    public BoundLayout layout(int width, int height) {
        if (layout == null)
            layout = new BoundLayout(this, width, height);
        layout.width = width;
        layout.height = height;
        return layout;
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.padTop = top;
        this.padBottom = bottom;
        this.padLeft = left;
        this.padRight = right;

    }

    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Setting a listener turns on both the press light and the click ripple. Passing null
        // turns both off.
        rippleController.setActive(onClickListener != null);  //TODO: зачем записываю в другую переменную?
        this.onClickListener = onClickListener;
    }


    public void setHighlightColor(Integer colorHighlight) {
        this.colorHighlight = colorHighlight;
    }

    public void setParent(View parent) {

        this.parent = parent;
        // A fresh controller drops any running ripples and any active flags or colors set on the
        // old one.
        this.rippleController = new Ripple.RippleController(this);
    }

    public RectF getBound() {
        return layout().getBound();
    }


    public void hide() {
        isVisible = false;
        parent.invalidate();
    }

    public void show() {
        this.isVisible = true;
        if (Looper.getMainLooper() == Looper.myLooper())
            parent.invalidate();
    }


    public int getAlpha() {
        return alpha;
    }

    /**
     * Computes a drawer's rectangle inside its parent. margins are indexed left, top, right,
     * bottom. isRight and isBottom anchor a fixed size to the right or bottom edge.
     */
    public static class BoundLayout {
        int width = -1, height = -1;
        int[] margins = new int[]{0, 0, 0, 0};
        boolean isRight = false, isBottom = false;
        Drawer view;
        boolean needBound = true;

        /**
         * Example: parent width 300, margins {10,0,20,0}, width 100 and isRight give right 280 and
         * left 180. With width -1 instead, left is 10 and right is 280.
         */
        public RectF getBound() {
            if (needBound) {
                int parentWidth = getParentWidth();
                int parentHeight = getParentHeight();
                if (width == -1) {
                    bound.left = margins[0];
                    bound.right = parentWidth - margins[2];
                } else if (isRight) {
                    bound.right = parentWidth - margins[2];
                    bound.left = bound.right - width;
                } else {
                    bound.left = margins[0];
                    bound.right = bound.left + width;
                }
                if (height == -1) {
                    bound.top = margins[1];
                    bound.bottom = parentHeight - margins[3];
                } else if (isBottom) {
                    bound.bottom = parentHeight - margins[3];
                    bound.top = bound.bottom - height;
                } else {
                    bound.top = margins[1];
                    bound.bottom = bound.top + height;
                }

            }
            return bound;
        }

        public int getParentHeight() {
            // A SizeProvider parent reports its own size. Any other parent gives its measured
            // size.
            if (view.parent instanceof SizeProvider)
                return ((SizeProvider) view.parent).FixHeight();
            else
                return view.parent.getMeasuredHeight();
        }

        public int getParentWidth() {
            if (view.parent instanceof SizeProvider) {
                return ((SizeProvider) view.parent).FixWidth();
            } else
                return view.parent.getMeasuredWidth();
        }

        private BoundLayout(Drawer v, int width, int height) {
            this.view = v;
            this.height = height;
            this.width = width;
        }

        /**
         * Copies the arguments in order into left, top, right, bottom. Fewer than four leave the
         * remaining margins unchanged, and more than four throw ArrayIndexOutOfBoundsException.
         */
        public BoundLayout margins(int... args) {
            needBound = true;
            for (int i = 0; i < args.length; i++)
                margins[i] = args[i];
            return this;
        }

        private RectF bound = new RectF();
        int lastParentWidth = 0, lastParentHeight = 0;

        public void validateBound() {
            int parentWidth = getParentWidth();
            int parentHeight = getParentHeight();
            if (lastParentWidth != parentWidth || lastParentHeight != parentHeight)
                needBound = true;
        }

    }


    /**
     * Lets a host report its size without depending on the View measure pass.
     */
    public interface SizeProvider {
        int FixHeight();

        int FixWidth();
    }
}
