/*
 * Ripple is one expanding, fading circle. RippleController keeps the active ripples for a single
 * Drawer. start resets a ripple, and each draw advances it by the wall-clock time since its last
 * frame. The radius grows toward 1.2 times the bound's diagonal while the alpha falls from the
 * color's alpha to zero. The circle comes from a cached 50×50 bitmap per color, scaled into a
 * square around the touch point. The controller drops finished ripples and invalidates the parent
 * while any remain.
 */
package com.garraria.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.garraria.ImageDrawer2;

import java.util.ArrayList;
import java.util.HashMap;

public class Ripple {
    private float centerX;
    private float centerY;

    private float duration = 300;
    private boolean isClip = true;

    /**
     * A null value marks the first frame after start. That frame computes rMax and adds no elapsed
     * time.
     */
    private Long lastDraw = 0l;
    private float position = 0;
    private int color;

    private Ripple() {

    }

    public boolean draw(Canvas canvas, RectF bound) {
        // The cache is keyed by the full color int. The bitmap is painted opaque with the color's
        // RGB, and translucency comes later from the alpha passed to DrawImage.
        Bitmap bitmap = bitmaps.get(color);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
            Canvas canvas_ = new Canvas(bitmap);
            paintBitmap.setColor(0xff000000 | ((color >> 16) & 0xff) << 16 | ((color >> 8) & 0xff) << 8 | (color & 0xff));
            canvas_.drawCircle(25, 25, 24, paintBitmap);
            bitmaps.put(color, bitmap);
        }
        // Example: a 300×400 bound has a diagonal of 500, so rMax is 600.
        if (lastDraw == null)
            rMax = (float) (Math.sqrt(Math.pow(bound.width(), 2) + Math.pow(bound.height(), 2)) * 1.2f);
        else position += System.currentTimeMillis() - lastDraw;
        // k runs from 0 to 1. With duration 300 and 150 ms elapsed, k is 0.5, so the radius is
        // half of rMax and a maxAlpha of 68 drops to 34.
        float k = Math.min(1, position / duration);
        float rMax = this.rMax * (k);
        lastDraw = System.currentTimeMillis();
        // Past the duration it returns false without drawing, and the controller removes it.
        if (position > duration)
            return false;
        // save and restore keep this clip from affecting later drawing on the canvas.
        canvas.save();
        if (isClip)
            canvas.clipRect(bound, Region.Op.INTERSECT);
        else canvas.clipRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Region.Op.REPLACE);
        int alphaMax = maxAlpha;
        int alpha = (int) (alphaMax - (alphaMax * k));
        // Fills a shared square with sides twice the current radius, centered on the touch point.
        rect.left = (int) (centerX - rMax);
        rect.right = (int) (centerX + rMax);
        rect.top = (int) (centerY - rMax);
        rect.bottom = (int) (centerY + rMax);
        ImageDrawer2.DrawImage(canvas, bitmap, rect, true, true, alpha, false);
        canvas.restore();
        return true;
    }

    static HashMap<Integer, Bitmap> bitmaps = new HashMap<>();

    public void increase(int add) {
        // Shortens the remaining duration by add each time it is called.
        duration -= add;
    }

    public void setClip(boolean isClip) {
        this.isClip = isClip;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        // maxAlpha is the color's own alpha, read back through the paint.
        maxAlpha = paint.getAlpha();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(float centerX_, float centerY_) {
        this.lastDraw = null;
        this.centerX = centerX_;
        this.centerY = centerY_;
        this.position = 0;

    }

    private float rMax;
    private int maxAlpha = 0xff;
    Paint paint = new Paint() {
        {
            setAntiAlias(false);
        }
    };
    static Rect rect = new Rect();
    static Paint paintBitmap = new Paint() {
        {
            setAntiAlias(true);
        }
    };

    /**
     * Owned by one Drawer. It reads that drawer's bound on each frame and invalidates its parent.
     */
    public static class RippleController {
        public static Integer DEFAULT_COLOR = 0xffaaaaaa;
        public static Integer DEFAULT_LIGHT_COLOR = 0x44aaaaaa;
        public static Integer DEFAULT_DURATION = 300;
        public static boolean IsSimple = false;
        private Drawer view;
        private ArrayList<Ripple> actives = new ArrayList<>();
        private boolean isClip = true;
        private int color = DEFAULT_COLOR;
        private int lightcolor = DEFAULT_LIGHT_COLOR;
        private long dur = DEFAULT_DURATION;
        /**
         * Press-light ripples use their own color and duration, separate from click ripples.
         */
        private long durLight = 250;


        public RippleController(Drawer view) {
            this.view = view;
        }


        private boolean isActiveLight, isActiveClick, isClickDelayed;

        /**
         * Click ripples use color and dur, while addLight uses lightcolor and durLight. Both
         * invalidate the parent so the first frame is drawn.
         */
        public void add(float x, float y) {
            Ripple ripple = new Ripple();
            ripple.start(x, y);
            ripple.setClip(isClip);
            ripple.setColor(color);
            ripple.setDuration(dur);
            actives.add(ripple);
            view.parent.invalidate();
        }

        public void addLight(float x, float y) {
            Ripple ripple = new Ripple();
            ripple.start(x, y);
            ripple.setClip(isClip);
            ripple.setColor(lightcolor);
            ripple.setDuration(durLight);
            actives.add(ripple);
            view.parent.invalidate();
        }


        public void clear() {
            actives.clear();
        }


        public void draw(Canvas canvas) {
            if (actives.size() == 0 || view == null)
                return;
            boolean isDraw = false;
            // Each ripple is shortened by the number of ripples after it. With three active, the
            // first loses 2 ms per frame, the second 1 and the last 0, so older ripples finish
            // sooner.
            for (int i = 0; i < actives.size(); i++) {
                Ripple ripple = actives.get(i);
                ripple.increase(actives.size() - i - 1);
                if (!ripple.draw(canvas, view.getBound())) {
                    // Decrementing i after removal keeps the next ripple, which shifts into slot
                    // i, from being skipped.
                    actives.remove(i);
                    i--;
                } else isDraw = true;
            }
            // Invalidating while anything was drawn requests the next frame. Once all ripples are
            // gone, redrawing stops.
            if (isDraw)
                view.parent.invalidate();
        }


        public long getDuration() {
            return dur;
        }

        public boolean hasRipples() {
            return actives.size() != 0;
        }

        public boolean isActiveClick() {
            return isActiveClick;
        }

        public boolean isActiveLight() {
            return isActiveLight;
        }

        public boolean isClickDelayed() {
            return isClickDelayed;
        }

        public void setActive(boolean isActive) {
            // One flag sets both the press light and the click ripple together.
            this.isActiveLight = this.isActiveClick = isActive;
        }

        public void setActive(boolean isLight, boolean isClick) {
            this.isActiveLight = isLight;
            this.isActiveClick = isClick;
        }

        public void setLightColor(int color) {

            this.lightcolor = color;
        }


        public void setLightDuration(long duration) {
            this.durLight = duration;
        }
    }
}
