/*
 * Draws a white play triangle that animates into a pause sign and back, using a StateAnimator
 * where state 0 is play and state 1 is pause. The shapes and states are built on the first draw
 * because their size comes from the bounds. Calls to play and stop made before that only record
 * stateIndex, which the first draw applies without animation. Each frame draws the same path
 * twice, shifted up and down by the animated offset. At offset 0 this gives one triangle, and
 * after the 90 degree rotation it gives two bars.
 */
package com.session.core.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.garraria.PointMath;
import com.garraria.RealSizes;
import com.garraria.StateAnimator;

public class DrawerPlayButton extends IDrawer {

    static Interpolator interpolator = new AccelerateInterpolator();

    public DrawerPlayButton() {
    }

    StateAnimator.PathValue path1;
    StateAnimator.PathValue path2;
    StateAnimator.FloatValue rotation, offset, alpha, round;
    StateAnimator states;

    PointF p1, p2, p3, p4, p1_, p2_, p3_, p4_, pr1, pr2, pr3, pr4;

    boolean is_first = true;

    /**
     * Rounds the path's corners with radius d3.
     */
    CornerPathEffect corner = new CornerPathEffect(RealSizes.d3);
    Paint paint = new Paint() {{
        setColor(Color.WHITE);
        setAntiAlias(true);
        setStrokeWidth(RealSizes.d2);
        setStyle(Style.STROKE);
        setStrokeJoin(Join.ROUND);
        setPathEffect(corner);
    }};

    boolean is_array = false;

    /**
     * 0 is play and 1 is pause; kept even before states exist.
     */
    Integer stateIndex = 0;

    @Override
    public void draw(Rect bounds, Canvas c) {
        if (is_first) {
            is_first = false;

            // Example: a width of 100 gives radius 20, w 14, h0 16 and h 4, so the pause rectangle
            // is 28 by 8.
            float radius = bounds.width() * radius_cons;
            float w = radius * 0.7f;
            float h0 = radius * 0.8f, h = h0 / 4;

            // triangle (play) points
            PointF p1 = get(radius, 0);
            // Corners sit at 0, 120 and 240 degrees on the radius circle; p3 and p1_ are midpoints
            // of the two edges meeting at p1, so the path starts and ends mid-edge.
            PointF p2 = get(radius, 120);
            PointF p3 = PointMath.getCenter(p1, p2);
            PointF p2_ = get(radius, 240);
            PointF p1_ = PointMath.getCenter(p1, p2_);

            // rectangle (pause) points
            PointF p3_ = new PointF(w, h);
            PointF p4_ = new PointF(-w, h);
            // p4 is the midpoint of the rectangle's edge at y = h, where its path starts and
            // closes, giving both shapes six points in matching order.
            PointF p4 = PointMath.getCenter(p3_, p4_);
            PointF pr2 = new PointF(-w, -h);
            PointF pr1 = new PointF(w, -h);

            states = new StateAnimator();
            path1 = new StateAnimator.PathValue();
            path2 = new StateAnimator.PathValue();
            rotation = new StateAnimator.FloatValue();
            offset = new StateAnimator.FloatValue();
            alpha = new StateAnimator.FloatValue();
            round = new StateAnimator.FloatValue();
            states.addState(StateAnimator.StateBuilder.create()
                    .addPath(path1, true, p3, p2, p2_, p1_, p1, p3)
                    .addFloat(rotation, 0f)
                    .addFloat(offset, 0f)
                    .addFloat(alpha, alpha_play)
                    .addFloat(round, round_play)
                    .get()
            );
            // An offset of 2h moves the copies by plus and minus 8 in the example, leaving bars
            // from 4 to 12 and from -12 to -4 with a gap of 8; the 90 degree rotation turns them
            // vertical.
            states.addState(StateAnimator.StateBuilder.create()
                    .addPath(path1, true, p4, p4_, pr2, pr1, p3_, p4)
                    .addFloat(rotation, 90f)
                    .addFloat(offset, h * 2)
                    .addFloat(alpha_pause)
                    .addFloat(round_pause)
                    .get()
            );
            // Applies the state chosen by play or stop before the first draw.
            states.setState(stateIndex);
        }

        states.calc();

        Path path = path1.get(states);
        c.save();
        c.translate(bounds.centerX(), bounds.centerY());
        c.rotate(this.rotation.get(states));

        if (has_glow) {
            // The glow's paint alpha follows the animated alpha value.
            paintGradient.setAlpha(alpha.get(states).intValue());
            c.drawCircle(0, 0, RealSizes.d30, paintGradient);
        }

        paint.setStrokeWidth(stroke);
        // A non-null color replaces the default white drawn at alpha_path opacity.
        paint.setColor(color != null ? color : Color.argb(alpha_path, 255, 255, 255));
        float offset = this.offset.get(states);

        c.save();
        // Each translate sits in its own save and restore, so both copies shift from the rotated
        // center rather than from each other.
        c.translate(0, offset);
        c.drawPath(path, paint);
        c.restore();

        c.save();
        c.translate(0, -offset);
        c.drawPath(path, paint);
        c.restore();

        c.restore();
    }

    PointF get(float r, float deg) {
        // Converts polar to canvas coordinates with 0 degrees along +x; canvas y points down, so r
        // 10 at 120 degrees gives (-5, 8.66), below the center.
        return new PointF((float) (r * Math.cos(Math.toRadians(deg))), (float) (r * Math.sin(Math.toRadians(deg))));
    }

    public float radius_cons = 0.2f;
    public float round_play = RealSizes.f3;
    public float round_pause = RealSizes.f5;
    public float alpha_play = 255;
    public float alpha_pause = 100;

    public int alpha_path = 180;

    public int stroke = RealSizes.d2;

    public boolean has_glow = true;

    public Integer color = null;

    Paint paintGradient = new Paint() {
        {
            setAntiAlias(true);
            // The gradient spans radius d30, from its center color out to its edge color.
            setShader(new RadialGradient(0, 0, RealSizes.d30, 0x88FFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP));
        }
    };

    @Override
    public boolean needInvalidate() {
        // Redraws are requested only while the animator reports itself active.
        return states.isActive();
    }

    public void play() {
        if (stateIndex != 1) {
            // The 300 ms animation starts only when the state actually changes and the states have
            // been built.
            if (states != null)
                states.toState(1, 300);
        }
        stateIndex = 1;
    }

    public void stop() {
        if (stateIndex != 0) {
            if (states != null)
                states.toState(0, 300);
        }
        stateIndex = 0;
    }
}
