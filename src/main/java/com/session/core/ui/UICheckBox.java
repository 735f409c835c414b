/*
 * Round check box drawn on a canvas that animates between unchecked and checked looks with a
 * StateAnimator. The animator and its colour and line values are built lazily on the first draw
 * from the width and colour fields, so the colour setters only matter before that first draw.
 * setChecked stores the flag and then jumps or animates once the animator exists.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.session.core.AppConst;
import com.garraria.RealSizes;
import com.garraria.StateAnimator;

public class UICheckBox extends View {
    boolean isCheck = false;
    StateAnimator interpolator;
    Paint paintStroke = new Paint(){{setAntiAlias(true);setStyle(Style.STROKE);setStrokeWidth(RealSizes.d1);}};
    Paint paintFill = new Paint(){{setAntiAlias(true);}};
    StateAnimator.ColorValue colorStroke,colorFill,colorLines;
    StateAnimator.FloatArrayValue line1, line2;
    /**
     * The defaults chain from AppConst.ColorButton when the box is created. A later change to one
     * colour does not update the colours copied from it.
     */
    private Integer
            uncheckedStrokeC = AppConst.ColorButton,
            uncheckedFillC = uncheckedStrokeC,
            uncheckedLineC = 0xFFFFFFFF,
            checkedStrokeC = uncheckedStrokeC,
            checkedFillC = checkedStrokeC,
            checkedLineC = 0xFFFFFFFF;

    public UICheckBox(Context c) {
        super(c);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Centre and radius come from the width alone, so the box is drawn as a square. b shrinks
        // the radius by d1 so the stroke stays inside the view.
        float r = getMeasuredWidth()/2;
        float b = r-RealSizes.d1;

        if (interpolator==null) {
            float w = RealSizes.f1, w3 = RealSizes.f3;
            float szC = getMeasuredWidth()/2;
            float l = (getMeasuredWidth()-szC)/2;
            float r2 = l+szC;
            // For a width of 48: r=24, szC=24, l=12, r2=36, w4=8, w5=4. The check then runs from
            // (12,24) to (20,32) and up to (36,16).
            float w4 = szC/3;
            float w5 = w4/2;

            // When the unchecked fill equals the stroke colour, the fill is made fully
            // transparent, so with the defaults the unchecked box is an outline ring. The
            // unchecked lines are transparent and collapsed to the centre point.
            interpolator = new StateAnimator();
            colorStroke = new StateAnimator.ColorValue();
            colorFill = new StateAnimator.ColorValue();
            colorLines = new StateAnimator.ColorValue();
            line1 = new StateAnimator.FloatArrayValue();
            line2 = new StateAnimator.FloatArrayValue();
            // unchecked state: lines collapsed to the center point
            interpolator.addState(StateAnimator.StateBuilder.create()
                    .addColor(colorStroke,uncheckedStrokeC)
                    .addColor(colorFill,uncheckedFillC.equals(uncheckedStrokeC)?Color.argb(0, Color.red(uncheckedFillC),Color.green(uncheckedFillC),Color.blue(uncheckedFillC)):uncheckedFillC)
                    .addColor(colorLines,Color.argb(0,Color.red(uncheckedLineC),Color.green(uncheckedLineC),Color.blue(uncheckedLineC)))
                    .addLine(line1,r,r,r,r)
                    .addLine(line2,r,r,r,r)
                    .get()
            );
            // checked state: two lines forming the check mark
            interpolator.addState(StateAnimator.StateBuilder.create()
                    .addColor(checkedStrokeC).addColor(checkedFillC).addColor(checkedLineC)
                    .addLine(l,l+w4+w5,l+w4,r2-w5)
                    .addLine(l+w4,r2-w5,r2,l+w4-w5)
                    .get()
            );


            // A box checked before its first draw starts in the checked state without animating.
            if (isCheck) interpolator.setState(isCheck?1:0);
        }
        // This advances the interpolation, so the values read below are for the current step.
        interpolator.calc();

        paintStroke.setColor(colorStroke.get(interpolator));
        paintFill.setColor(colorFill.get(interpolator));
        canvas.drawCircle(r,r,b,paintFill);
        canvas.drawCircle(r,r,b,paintStroke);

        paintStroke.setColor(colorLines.get(interpolator));
        canvas.drawLines(line1.get(interpolator),paintStroke);
        canvas.drawLines(line2.get(interpolator),paintStroke);

        // While an animation runs, another frame is requested, which drives it to the end.
        if (interpolator.isActive()) invalidate();
    }

    public boolean isChecked(){
        return isCheck;
    }

    /**
     * Before the first draw there is no animator, so only the flag is kept and the first draw
     * applies it.
     */
    public void setChecked(boolean isCheck, boolean isAnimate) {
        this.isCheck = isCheck;
        if (isAnimate){
            if (interpolator!=null) interpolator.toState(isCheck?1:0,300);
        }else{
            if (interpolator!=null) interpolator.setState(isCheck?1:0);
        }
        invalidate();
    }

    public void setCheckedLineC(Integer checkedLineC) {
        this.checkedLineC = checkedLineC;
    }

    public void setCheckedStrokeC(Integer checkedStrokeC) {
        this.checkedStrokeC = checkedStrokeC;
    }

    public void setUncheckedLineC(Integer uncheckedLineC) {
        this.uncheckedLineC = uncheckedLineC;
    }

    public void setUncheckedFillC(Integer uncheckedFillC) {
        this.uncheckedFillC = uncheckedFillC;
    }

    public void setUncheckedStrokeC(Integer uncheckedStrokeC) {
        this.uncheckedStrokeC = uncheckedStrokeC;
    }

    public void setCheckedFillC(Integer checkedFillC) {
        this.checkedFillC = checkedFillC;
    }

    public void setStrokeWidth(float strokeWidth){
        paintStroke.setStrokeWidth(strokeWidth);
    }
}
