/*
 * Shows a section card with a fitted image, a "completed of count" line above the section name,
 * and a rating column with a plural-aware points label. When the section is blocked, a lock
 * overlay is added and the image is greyed. init builds the child views and the two static colour
 * filters that every instance shares. setData sums its totals over the section's lessonList before
 * it builds the texts and the image filter.
 */
package com.session.lessons.ui.lessons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.lessons.LessonHelper;
import com.session.lessons.LessonsResourceIds;
import com.session.lessons.api.lessons.LessonsApi;
import com.garraria.CharsStyler;
import com.garraria.ImageDrawer2;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.image.FitLoaderImageView;
import com.garraria.image.ImageLoader;
import com.garraria.image.ResourceBitmaps;
import com.garraria.shorts.LPR;
import com.garraria.strings.TextUtils2;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.DataResultDynamic.DataItemDynamic;
import com.garraria.updater.DynamicRelativeLayout;

public class UIItemSection extends DynamicRelativeLayout {

    TextView text;
    TextView textRating;

    FitLoaderImageView image;
    RelativeLayout frameRating;


    boolean isBlocked;

    /**
     * Boxed Integers: completed++ and += unbox and rebox, so they must be set to non-null values
     * before the iteration runs.
     */
    Integer completed;
    Integer count;


    Integer rating;
    Integer maxrating;
    View line;


    public UIItemSection(Context context) {
        super(context);

        setMinimumHeight(RealSizes.d100);
        setBackgroundColor(0xffffffff);

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children, so unlike an onDraw wash it also covers the
        // text and the image.
        super.dispatchDraw(canvas);

        if (isBlocked) {

            canvas.drawColor(0xAAffffff);

            int size55 = RealSizes.d55;

            int px = (getMeasuredWidth() - size55) / 2;
            int py = (getMeasuredHeight() - size55) / 2;

            Rect rect = Paints.Rect;
            rect.set(px, py, px + size55, py + size55);
            ImageDrawer2.DrawImage(canvas, ResourceBitmaps.get(LessonsResourceIds.lesson_block_gray), rect, false, true, 210, false);

        }
    }

    @Override
    protected void init(Context context)
    {

        // The filters are built once, on the first init: saturation 0 gives grey, and saturation 1
        // leaves the colours unchanged.
        if (gray == null) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            gray = new ColorMatrixColorFilter(cm);
            cm = new ColorMatrix();
            cm.setSaturation(1f);
            normal = new ColorMatrixColorFilter(cm);
        }



        image = new FitLoaderImageView(context);
        addView(image, LPR.create(RealSizes.d60, RealSizes.d80).margins( RealSizes.d16, RealSizes.d10).get());

        text = new TextView(context);
        Paints.SetText(text, "OpenSans-Regular.ttf", 16, Color.BLACK);
        text.setPadding(0, 0, 0, RealSizes.d10);
        addView(text, LPR.createMW().margins(RealSizes.d86, RealSizes.d8, RealSizes.d70).get());

        frameRating = new RelativeLayout(context);

        // The rating column is d70 wide at the right edge; the divider below sits at a right
        // margin of d70, which puts it just left of this column.
        addView(frameRating, LPR.create(RealSizes.d70, LPR.WRAP.intValue()).centerV().right().get());

        textRating = new TextView(context);
        textRating.setGravity(Gravity.CENTER);
        Paints.SetText(textRating, "OpenSans-Regular.ttf", 16, Color.BLACK);
        frameRating.addView(textRating, LPR.createWrap().centerH().get());

        line = new View(context);
        line.setBackgroundColor(0xffeeeeee);
        // A d1-wide, d60-tall divider, centred vertically.
        addView(line, LPR.create(RealSizes.d1, RealSizes.d60).marginRight(RealSizes.d70).centerV().right().get());

    }

    static ColorMatrixColorFilter gray, normal;

    DataItemDynamic data;

    @Override
    public void changeData(DataItemDynamic data) {
        setData(0, data);
    }

    @Override
    public void setData(DataItemDynamic data) {

        this.data = data;
        // The totals are reset on every bind; otherwise rebinding the view to another section
        // would keep adding to the old sums.
        rating = 0;
        maxrating = 0;
        completed = 0;

        int currentId = LessonsApi.Lessons.getCacheData().getInteger(0, "currentLessonId");
        // count falls back to 0 when lessonList is missing.
        count = this.data.getLength(0, "lessonList");

        this.isBlocked = this.data.getBoolean(false, "isBlocked");



        // Sum up passed lessons and ratings over the section's lessons
        this.data.itterate("lessonList", new DataResultDynamic.ItemFilter(){
            @Override
            public boolean isFind(DataResultDynamic.DataItemDynamic data, DataResultDynamic.IterateControl iterateControl) {


                int id = data.getInteger(0, "id");

                Integer rating = data.getInteger(null, "rating");

                boolean lastAttempt = data.getBoolean(false, "lastAttempt", "isPassed");

                if (lastAttempt) {
                    completed++;
                }

                // The outer field is named explicitly because the local rating shadows it. A
                // missing rating adds 0, so lesson ratings of 3, null and -1 sum to 2.
                UIItemSection.this.rating += rating != null ? rating : 0;
                // A missing maxrating adds 0.
                maxrating += data.getInteger(0, "maxrating");

                return true;
            }
        });



        // completed and count fill the format, for example 2 and 5. The line is purple unless the
        // section is blocked, in which case it is black.
        CharsStyler cs = CharsStyler.create()
                .append(String.format(ScreenUtils.getStr("lessons_completed_text"), completed, count), 14, isBlocked ? Color.BLACK : 0xff9266e4)
                .append("\n")
                .append(this.data.getString("", "name"));

        text.setText(cs.get());
        // The rating is black when the section is blocked or the rating is zero, green when it is
        // positive and red when it is negative. TextUtils2.plurals chooses which of the three
        // points keys to use from the rating.
        CharsStyler rcs =  CharsStyler.create()
                .append("" + rating, 16, "OpenSans-Bold.ttf", isBlocked ? Color.BLACK :  (rating == 0 ? Color.BLACK : rating > 0 ? 0xFF62B157 : 0xFFD55745))
                .append("\n")
                .append(ScreenUtils.getStr(TextUtils2.plurals(rating, "points_count_1x", "points_count_2x", "points_count_5x")), 12, !isBlocked ? 0xff999999 : Color.BLACK);


        textRating.setText(rcs.get());


        String imageUrl = LessonHelper.INSTANCE.getImageUrl(this.data);
        // The filter is applied before the load starts, so a blocked section's image is greyed in
        // the same way as other blocked rows.
        image.setColorFilter(isBlocked ? gray : normal);
        ImageLoader.Load(image, imageUrl);
    }

}
