/*
 * Draws one lesson row: a flag bitmap behind a "LESSON / number" label, the lesson name, an
 * optional signed rating, and either a lock overlay or a trailing arrow. setData reads the dynamic
 * item into the fields and builds the rating layout. onDraw paints only from that stored state, so
 * a row reflects its data only after setData has run.
 */
package com.session.lessons.ui.lessons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.StaticLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.session.core.drawable.DrawableLine;
import com.session.lessons.LessonsResourceIds;
import com.garraria.CharsStyler;
import com.garraria.DrawableUtils;
import com.garraria.ImageDrawer2;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.image.ResourceBitmaps;
import com.garraria.shorts.LPR;
import com.garraria.updater.BaseViewItem;
import com.garraria.updater.DataResultDynamic.DataItemDynamic;

@SuppressLint("ResourceType")
public class UIItemLesson extends BaseViewItem<DataItemDynamic> {

    TextView text;

    boolean isClickable = false;
    StaticLayout slRating;
    boolean hasRating = false;
    TextView textLesson;
    boolean isBlocked;
    boolean isPassed = false;;

    public UIItemLesson(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, and the flag, rating and icons would never be
        // painted without this call.
        setWillNotDraw(false);
        setMinimumHeight(RealSizes.d70);

        if (android.os.Build.VERSION.SDK_INT >= 16)
            setBackground(DrawableUtils.Combine(new ColorDrawable(Color.WHITE), new DrawableLine()));
        else
            setBackgroundDrawable(DrawableUtils.Combine(new ColorDrawable(Color.WHITE), new DrawableLine()));

        text = new TextView(context);
        text.setId(1);
        Paints.SetText(text, "OpenSans-Regular.ttf", 16, Color.BLACK);

        text.setPadding(0,0,0, RealSizes.d8);
        addView(text, LPR.createMW().margins(RealSizes.d86, RealSizes.d8, RealSizes.d70).get());

        textLesson = new TextView(context);
        textLesson.setGravity(Gravity.CENTER_HORIZONTAL);
        textLesson.setPadding(0, RealSizes.d8, 0, 0);
        Paints.SetText(textLesson, "OpenSans-Regular.ttf", 14, Color.WHITE);
        // The label column is fixed at d50 wide, which also sets the width the flag is scaled to
        // in onDraw.
        addView(textLesson, LPR.create(RealSizes.d50, LPR.WRAP.intValue()).margins(RealSizes.d20).get());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The blocked check comes first, so a blocked lesson shows the off flag even when its last
        // attempt passed.
        Bitmap bmp = ResourceBitmaps.get(isBlocked ? LessonsResourceIds.lesson_flag_off : isPassed ? LessonsResourceIds.lesson_flag_green : LessonsResourceIds.lesson_flag);
        // Scales the flag to the label's width while keeping its aspect ratio; a label 100 wide
        // and a 40x60 bitmap give h = 100*60/40 = 150.
        int h = textLesson.getMeasuredWidth() * bmp.getHeight() / bmp.getWidth();
        Rect rect = Paints.Rect;
        rect.set(textLesson.getLeft(), 0, textLesson.getRight(), h);
        ImageDrawer2.DrawImage(canvas, bmp, rect, false);
        // Children are drawn after onDraw, so the flag ends up beneath the label text.
        super.onDraw(canvas);

        int systemHeight = getMeasuredHeight();
        if(slRating != null) {
            canvas.save();
            // Centres the rating vertically; a row 70 high and a layout 22 high give py = 24.
            int py = (systemHeight - slRating.getHeight()) / 2;
            // Right-aligns the rating, with its first line ending d36 from the right edge.
            canvas.translate(getMeasuredWidth() - RealSizes.d36 - slRating.getLineWidth(0), py);
            slRating.draw(canvas);
            canvas.restore();
        }

        if (isBlocked) {

            // The white wash covers only what was painted so far, namely the background, flag and
            // rating; the child text views are drawn after it.
            canvas.drawColor(0xAAffffff);

            int size55 = RealSizes.d55;

            // Centres the lock icon; a width of 400 and a d55 of 55 give px = 172.
            int px = (getMeasuredWidth() - size55) / 2;
            int py = (getMeasuredHeight() - size55) / 2;

            rect.set(px, py, px + size55, py + size55);
            ImageDrawer2.DrawImage(canvas, ResourceBitmaps.get(LessonsResourceIds.lesson_block_gray), rect, false, true, 210, false);

        }
        else{
            Bitmap bmpCont = ResourceBitmaps.get(LessonsResourceIds.ic_spinner_arrow_gray);
            int dPadding20 = RealSizes.d20;
            // The arrow sits d28 from the right edge, d20 square and centred vertically.
            int px = getMeasuredWidth() - RealSizes.d28;
            int py = (systemHeight - dPadding20) / 2;
            rect.set(px, py, px + dPadding20, py + dPadding20);
            ImageDrawer2.DrawImage(canvas, bmpCont, rect, false);
        }


    }

    @Override
    public void changeData(DataItemDynamic data) {
        // Delegates to the two-argument setData with position 0.
        setData(0, data);
    }

    @Override
    public void setData(DataItemDynamic data) {


        // A missing number falls back to 1.
        int number = data.getInteger(1, "number");
        Integer rating = data.getInteger(null, "rating");
        hasRating = rating != null;
        // Reads the nested lastAttempt.isPassed path; if it is missing, the lesson counts as not
        // passed.
        isPassed = data.getBoolean(false, "lastAttempt", "isPassed");
        // A missing isAvailable flag counts as unavailable, so the row is drawn as blocked.
        isBlocked = !data.getBoolean(false, "isAvailable");
        isClickable = data.getString(null, "audioLink") != null;

        CharsStyler cs = CharsStyler.create(data.getString("", "name"));
        // Resets any minimum height before the new name is set.
        text.setMinimumHeight(0);
        text.setText(cs.get());
        // The label is the uppercased "lesson" word at size 12, then a bold lesson number at size
        // 14 on the next line.
        textLesson.setText(CharsStyler.createWithSize(ScreenUtils.getStr("lesson").toUpperCase(), 12).append("\n").appendBoldWithSize(String.format(ScreenUtils.getStr("lesson_number"), number), 14).get());

        // A rating of 5 becomes green "+5", 0 becomes green "0" because the check is >= 0, and -3
        // becomes red "-3". A null slRating makes onDraw skip the rating.
        if(rating != null)
            slRating = Paints.GetSL((rating > 0 ? "+" : "") + rating, "OpenSans-Bold.ttf", 16, rating >= 0 ? 0xFF62B157 : 0xFFD55745);
        else
            slRating = null;
    }
}
