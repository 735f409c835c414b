/*
 * Shows a line of text to the right of a left gutter. Centred in that gutter it draws a ringed
 * dot, with a vertical line running from the dot to the top edge and another to the bottom edge.
 * The three paints are static, so every instance shares them.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;

public class TimelineDot extends RelativeLayout {
    /**
     * This is the gutter width: it is the text's left margin and twice the x of the dot's centre.
     */
    static int padLeft = RealSizes.d50;

    static Paint paintGray = new Paint() {
        {
            setColor(0xFFEEEEEE);
            setAntiAlias(true);
            setStyle(Style.STROKE);
            setStrokeWidth(RealSizes.d1);
        }
    };
    static Paint paintAccent = new Paint() {
        {
            setColor(0xFF9266E4);
            setAntiAlias(true);
        }
    };

    static Paint paintAccentStroke = new Paint() {
        {
            setColor(0xFF9266E4);
            setAntiAlias(true);
            setStyle(Style.STROKE);
            setStrokeWidth(RealSizes.d1);
        }
    };


    TextView text;

    public TimelineDot(Context context) {
        super(context);

        text = new TextView(context);
        Paints.SetText(text, "OpenSans-Regular.ttf", 14, 0xFF000000);
        text.setPadding(0, RealSizes.d10, RealSizes.d16, RealSizes.d10);
        addView(text, LPR.createMW().marginLeft(padLeft).get());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the dot and the lines on top of the text child.
        super.dispatchDraw(canvas);
        int centerX = padLeft / 2;
        int centerY = getMeasuredHeight() / 2;
        int r = RealSizes.d10;
        int r3 = RealSizes.d7;
        // This gap is left on each side of the centre, so the lines stop short of the circles and
        // run only to the top and bottom edges.
        int off = RealSizes.d14;
        canvas.drawCircle(centerX, centerY, r, paintAccentStroke);
        canvas.drawCircle(centerX, centerY, r3, paintAccent);
        canvas.drawLine(centerX, 0, centerX, centerY - off, paintGray);
        canvas.drawLine(centerX, centerY + off, centerX, getMeasuredHeight(), paintGray);
    }

    public void setData(String title) {
        text.setText(title);
    }
}
