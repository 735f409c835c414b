/*
 * Draws a round check box that animates between two states: state 0 with two crossing lines and
 * state 1 with the lines moved into two joined strokes, each state with its own stroke, fill and
 * line colors. The animator and its values are built on the first draw, because every coordinate
 * comes from the measured width. Each draw advances the animator, paints the current colors and
 * lines, and asks for another frame while a transition runs.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.garraria.RealSizes;
import com.garraria.StateAnimator;

public class CheckMarkView extends View {
    StateAnimator interpolator;
    StateAnimator.ColorValue colorFill;
    StateAnimator.ColorValue colorStroke;
    StateAnimator.ColorValue colorLines;
    StateAnimator.FloatArrayValue line1;
    StateAnimator.FloatArrayValue line2;
    Paint paintStroke = new Paint() {
        {
            setAntiAlias(true);
            setStyle(Style.STROKE);
            setStrokeWidth(RealSizes.d1);
        }
    };
    Paint paintFill = new Paint() {
        {
            setAntiAlias(true);
        }
    };

    boolean isCheck = false;

    public CheckMarkView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The integer division happens first, so a width of 101 gives 50.0. The circle is placed
        // from the width only.
        float radius = getMeasuredWidth() / 2;
        // Inset by the stroke width so the stroke, which is centred on the circle's path, stays
        // inside the view.
        float r = radius - RealSizes.d1;

        if (interpolator == null) {
            float sA = RealSizes.f1;
            float sB = RealSizes.f3;
            float sW = RealSizes.d10;
            // With a width of 100 and an sW of 30, l is 35, s is 65, sW3 is 10 and sWM is 5. In
            // state 0 both lines then span 35 to 65 through the centre at 50.
            float l = (getMeasuredWidth() - sW) / 2;
            float s = l + sW;
            float sW3 = sW / 3;
            float sWM = sW3 / 2;

            interpolator = new StateAnimator();
            colorStroke = new StateAnimator.ColorValue();
            colorFill = new StateAnimator.ColorValue();
            colorLines = new StateAnimator.ColorValue();
            line1 = new StateAnimator.FloatArrayValue();
            line2 = new StateAnimator.FloatArrayValue();

            // The fill color here has zero alpha, so only the outline and the lines show in state
            // 0.
            interpolator.addState(StateAnimator.StateBuilder.create()
                            .addColor(colorStroke, 0xFFAAAAAA)
                            .addColor(colorFill, 0x00699B44)
                            .addColor(colorLines, 0xFFAAAAAA)
                            .addLine(line1, radius, l, radius, s)
                            .addLine(line2, l, radius, s, radius)
                            .get()
            );
            interpolator.addState(StateAnimator.StateBuilder.create()
                            .addColor(0xFF699B44)
                            .addColor(0xFF699B44)
                            .addColor(0xFFFFFFFF)
                            .addLine(l, sW3 + (l + sW3) - sWM, l + sW3, s - sWM)
                            .addLine(l + sW3, s - sWM, s, l + sW3 - sWM)
                            .get()
            );
            if (isCheck)
                interpolator.setState(1);
        }
        // This must run before the getters below so they read the current point of any transition.
        interpolator.calc();

        paintStroke.setColor(colorStroke.get(interpolator));
        paintFill.setColor(colorFill.get(interpolator));
        canvas.drawCircle(radius, radius, r, paintFill);
        canvas.drawCircle(radius, radius, r, paintStroke);
        paintStroke.setColor(colorLines.get(interpolator));
        canvas.drawLines(line1.get(interpolator), paintStroke);
        canvas.drawLines(line2.get(interpolator), paintStroke);

        if (interpolator.isActive())
            invalidate();
    }

    public void setChecked(boolean check, boolean animate) {
        isCheck = check;
        // Before the first draw both branches only store isCheck, and the first draw then applies
        // it without animation.
        if (animate) {
            if (interpolator != null)
                interpolator.toState(check ? 1 : 0, 300);
        } else {
            if (interpolator != null)
                interpolator.setState(check ? 1 : 0);
        }
        invalidate();
    }
}
