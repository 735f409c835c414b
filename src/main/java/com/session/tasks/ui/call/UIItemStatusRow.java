/*
 * Draws one status line: a gray label and, in the left padding, an icon chosen by the kind of
 * status. setData resolves a status id through the cached statuses to a name and a kind: "active",
 * "inqueue", or anything else, which counts as complete. A complete status draws an accent dot
 * inside an accent ring. Other statuses draw a clock face with two hands, darker when the row is
 * active and last and lighter otherwise. The active last row animates by advancing the static hand
 * positions on each draw and calling invalidate, so all such rows on screen share one clock.
 */
package com.session.tasks.ui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.tasks.api.RequestStatuses;
import com.session.tasks.data.DataResultCallStatus;
import com.session.tasks.data.DataResultStatuses;
import com.garraria.Paints;
import com.garraria.PointMath;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;

public class UIItemStatusRow extends RelativeLayout {

    /**
     * Width of the icon column: it is the label's left margin, and the icon is centered at half of
     * it.
     */
    static int padLeft = RealSizes.intSize40;
    static Paint paintGrayStroke = new Paint() {
        {
            setColor(0xFFAAAAAA);
            setAntiAlias(true);
            setStyle(Style.STROKE);
            setStrokeWidth(RealSizes.intSize1);
        }
    };
    static Paint paintGrayStrokeLight = new Paint() {
        {
            setColor(0xFFCCCCCC);
            setAntiAlias(true);
            setStyle(Style.STROKE);
            setStrokeWidth(RealSizes.intSize1);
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
            setStrokeWidth(RealSizes.intSize1);
        }
    };

    TextView text;
    /**
     * Set by setData to StatusActive, StatusInQueue or StatusComplete; dispatchDraw picks the icon
     * from it.
     */
    Integer activity;
    /**
     * Only a row marked last can animate, so only the newest status of an entry shows a moving
     * clock.
     */
    boolean isLast = false;

    // Clock hands position shared by all rows, advanced while an active row is drawn
    static float minute = 0, hour = 4;

    public UIItemStatusRow(Context context) {
        super(context);
        text = new TextView(context);
        addView(text, LPR.createMW().centerV().marginLeft(padLeft).marginRight(RealSizes.intSize16).get());
        Paints.SetText(text, "OpenSans-Regular.ttf", 12, 0xFF999999);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The icon center is half of padLeft across and half the measured height down; onMeasure
        // fixes that height at intSize40.
        int width = padLeft / 2;
        int height = getMeasuredHeight() / 2;
        int size = RealSizes.intSize10;
        int sizeSmall = RealSizes.intSize7;
        int whiteIndent = RealSizes.intSize14;
        int handleMinute = RealSizes.intSize5;
        int handleHour = RealSizes.intSize4;

        if (activity == DataResultCallStatus.StatusComplete) {
            canvas.drawCircle(width, height, size, paintAccentStroke);
            canvas.drawCircle(width, height, sizeSmall, paintAccent);
            // Connector from the top edge down to whiteIndent above the icon center, which leaves
            // a gap above the circle.
            canvas.drawLine(width, 0, width, height - whiteIndent, paintGrayStroke);
        } else {
            // A clock that isn't animated rests at minute 0 and hour 4, the same starting value as
            // the shared hour field.
            boolean isActive = activity == DataResultCallStatus.StatusActive && isLast;
            float minuteAngle = isActive ? minute : 0;
            float hourAngle = isActive ? hour : 4;
            // Angles are in degrees: 6 per minute and 30 per hour, plus the hour hand's share of
            // the passing hour, with 270 added to both. Example: minute 15 and hour 4 give minuteA
            // = 15*6+270 = 360 and hourA = 4*30+270+(15/60)*30 = 397.5.
            float minuteA = minuteAngle * 6 + 270;
            float hourA = hourAngle * 30 + 270 + (minuteAngle / 60) * 30;

            canvas.drawCircle(width, height, size, isActive ? paintGrayStroke : paintGrayStrokeLight);
            canvas.drawCircle(width, height, sizeSmall, isActive ? paintGrayStroke : paintGrayStrokeLight);
            canvas.drawLine(width, height, width + PointMath.getX(minuteA, handleMinute), height + PointMath.getY(minuteA, handleMinute), isActive ? paintGrayStroke : paintGrayStrokeLight);
            canvas.drawLine(width, height, width + PointMath.getX(hourA, handleHour), height + PointMath.getY(hourA, handleHour), isActive ? paintGrayStroke : paintGrayStrokeLight);
            canvas.drawLine(width, 0, width, height - whiteIndent, paintGrayStroke);
            if (isActive) {
                // At 0.1 per draw the minute hand needs 600 draws for one turn; at 60 it wraps to
                // 0 and moves the hour on by one, and the hour wraps at 12.
                minute += 0.1f;
                if (minute >= 60) {
                    minute -= 60;
                    hour += 1;
                    if (hour >= 12)
                        hour -= 12;
                }
                // Asks for another draw, so the clock keeps moving for as long as this row stays
                // active and last.
                invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly intSize40 whatever the parent offers; the width follows the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.intSize40, MeasureSpec.EXACTLY));
    }

    public void setData(DataResultCallStatus.DataCallStatus status) {
        DataResultStatuses statuses = RequestStatuses.INSTANCE.getCacheData();
        // Uses only the last id in the entry's status list.
        DataResultStatuses.DataResultStatus status1 = statuses.getTypeWithId(status.status.get(status.status.size() - 1));
        // Any status text other than "active" or "inqueue" is drawn as complete.
        activity = status1.status.equals("active") ? DataResultCallStatus.StatusActive : status1.status.equals("inqueue") ? DataResultCallStatus.StatusInQueue : DataResultCallStatus.StatusComplete;
        text.setText(status1.name);
    }

    /**
     * The entry view calls this form, passing whether this id is the last one in its list.
     */
    public void setData(Integer status, boolean last) {
        isLast = last;
        DataResultStatuses statuses = RequestStatuses.INSTANCE.getCacheData();
        DataResultStatuses.DataResultStatus status1 = statuses.getTypeWithId(status);
        activity = status1.status.equals("active") ? DataResultCallStatus.StatusActive : status1.status.equals("inqueue") ? DataResultCallStatus.StatusInQueue : DataResultCallStatus.StatusComplete;
        text.setText(status1.name);
    }
}
