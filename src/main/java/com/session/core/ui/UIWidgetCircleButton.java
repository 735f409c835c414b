/*
 * Draws a circular button: the inherited background drawing is clipped to a circle, and then a
 * translucent white fill and ring are drawn on top. The fill and ring alphas come from a two-state
 * StateAnimator. onDraw advances that animator and keeps invalidating until it settles. The stroke
 * paints are static, so every instance shares them, and each draw sets the ring color again before
 * using it.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.garraria.AppInfo;
import com.garraria.RealSize;
import com.garraria.StateAnimator;
import com.garraria.painter.Drawer;
import com.garraria.painter.Ripple;

public class UIWidgetCircleButton extends RippleContainer {

    /**
     * Circle clip path, built on the first draw from the width measured at that time and reused on
     * every later draw.
     */
    Path largePath;


    /**
     * Base alpha on a 0–255 scale. It is the ring alpha in the idle state and the starting color
     * of both the ring and the fill paints.
     */
    static int alpha = 60;
    static int alphaHighlight = 110;
    /**
     * Static and shared by all buttons. onDraw overwrites its color on each frame, so the value
     * set here is only the starting color.
     */
    static Paint paintStroke = new Paint() {
        {
            setColor(Color.argb(alpha, 255, 255, 255));
            setAntiAlias(true);
            setStyle(Style.STROKE);
            setStrokeWidth(RealSize.intSize2);
        }
    };
    static Paint paintStrokeWhite = new Paint() {
        {
            setColor(Color.argb(180, 255, 255, 255));
            setAntiAlias(true);
            setStyle(Style.STROKE);
            setStrokeWidth(RealSize.intSize2);
        }
    };
    Paint paintFill = new Paint() {
        {
            setColor(Color.argb(alpha, 255, 255, 255));
            setAntiAlias(true);
        }
    };

    boolean hasStroke = true;
    boolean hasWhiteStroke = false;

    /**
     * Ripple and hardware-drawn clipping are used only on OS version 18 and above.
     */
    private boolean hasRipple() {
        return AppInfo.getOsVersion() >= 18;
    }

    StateAnimator interpolator = new StateAnimator();
    StateAnimator.FloatValue alphaData = new StateAnimator.FloatValue();
    StateAnimator.FloatValue alphaStrokeData = new StateAnimator.FloatValue();

    public UIWidgetCircleButton(Context context) {
        super(context);

        // State 0 is the idle look: fill alpha 30 and ring alpha 60.
        interpolator.addState(StateAnimator.StateBuilder.create().addFloat(alphaData, 30f).addFloat(alphaStrokeData, (float) alpha).get());
        // State 1 gives a fill alpha of 110 and a ring alpha of 0. Its values are added without
        // naming their targets, unlike state 0.
        interpolator.addState(StateAnimator.StateBuilder.create().addFloat(Float.valueOf(alphaHighlight)).addFloat(0f).get());
        interpolator.setState(0);

        // The empty listener makes the view clickable, so it receives pressed states and touch
        // feedback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Below version 18 the view is drawn in software, so that clipPath in onDraw takes effect.
        if (!hasRipple())
            setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());

        vd.setHighlightColor(0x15ffffff);

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        invalidate();
    }

    @Override
    public Drawer getBackgroundDrawer() {
        return vd;
    }

    @Override
    public Ripple.RippleController getRipple() {
        return vd.getRipple();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // All circles are centered at (r, r) and based on the width. For example, a width of 100
        // gives r = 50, and the inner radii are 50 minus each RealSize inset.
        int r = getMeasuredWidth() / 2;
        int r1 = r - RealSize.intSize1;
        int r2 = r - RealSize.intSize2;

        canvas.save();

        // Built only once. If the view is later resized, the clip keeps its original radius.
        if (largePath == null) {
            largePath = new Path();
            largePath.addCircle((float) r, (r), r1, Path.Direction.CW);
        }
        canvas.clipPath(largePath);

        // The parent's drawing, including any ripple, is clipped to the circle. restore then
        // removes the clip so the ring can be drawn.
        super.onDraw(canvas);
        canvas.restore();

        if (hasStroke) {

            // Advances the animation before the current alphas are read.
            interpolator.calc();

            float cAlpha = alphaData.get(interpolator);
            float cAlphaStroke = alphaStrokeData.get(interpolator);

            paintStroke.setColor(Color.argb((int) cAlphaStroke, 255, 255, 255));
            canvas.drawCircle(r, r, r2, hasWhiteStroke ? paintStrokeWhite : paintStroke);

            paintFill.setColor(Color.argb((int) cAlpha, 255, 255, 255));
            canvas.drawCircle(r, r, r1, paintFill);

            // Requests another frame on each draw until the animator stops, which is what drives
            // the animation.
            if (interpolator.isActive()) {
                invalidate();
            }
        }
    }

    public void setHasStroke(boolean b) {
        hasStroke = b;
    }

    public void setWhiteStroke() {
        hasWhiteStroke = true;
    }
}
