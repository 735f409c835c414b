/*
 * Draws a fixed-height list row for a lesson: an image on the left, the lesson name, and a "+5"
 * label, an arrow and a bottom separator painted straight onto the canvas. init sets up the
 * background, image, text styling and click handler. setData fills the name, and a click forwards
 * this view, the value 0 and the row's data to UIPageLessonsComplete.ClickCallback.
 */
package com.session.lessons.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.StaticLayout;

import com.session.core.utils.OnDelayedClick;
import com.session.core.utils.PaintsSessia;
import com.session.lessons.LessonsResourceIds;
import com.session.lessons.ui.lessons.UIPageLessonsComplete;
import com.garraria.CharsStyler;
import com.garraria.DrawableUtils;
import com.garraria.ImageDrawer2;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.image.ResourceBitmaps;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.DynamicRelativeLayout;

public class UIItemHomeLesson extends DynamicRelativeLayout {
    StaticLayout slRating;
    ImageLayout image;
    public UIItemHomeLesson(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // setBackground exists from API 16, so older devices use setBackgroundDrawable with the
        // same highlight drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(DrawableUtils.Highlight(0xFFFFFFFF,0xFFF5FAFF));
        else
            setBackgroundDrawable(DrawableUtils.Highlight(0xFFFFFFFF,0xFFF5FAFF));

        image = getImageView();
        image.getLPR().width(RealSizes.d70).height(RealSizes.d70).centerV().marginLeft(RealSizes.d16).commit();
        image.Set(LessonsResourceIds.task_learning,false);

        slRating = Paints.GetSL("+5","OpenSans-Bold.ttf",16,0xFF62B157);
        // The right padding keeps the name clear of the label and arrow that dispatchDraw paints
        // at the right edge.
        getTextView().setPadding(0,0,RealSizes.d70,0);
        PaintsSessia.SetBlack(getTextView(),14);

        setOnClickListener(new OnDelayedClick() {
            @Override
            public void onDelayClick() {
                UIPageLessonsComplete.ClickCallback.onClick(UIItemHomeLesson.this,0,getData());
            }
        });
    }

    @Override
    public void setData(DataResultDynamic.DataItemDynamic data_item) {
        // A missing name falls back to an empty string.
        getTextView().setText(CharsStyler.create().appendWithSize(data_item.getString("","name"),16).get());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly RealSizes.d90 whatever the parent asks, while the width
        // spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d90, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the label, arrow and separator paint over them.
        super.dispatchDraw(canvas);
        int height = getMeasuredHeight();

        canvas.save();
        // Places the label's right edge RealSizes.d36 from the row's right edge and centers it
        // vertically. For example, a height of 90 and a label height of 20 give a top of 35.
        canvas.translate(getMeasuredWidth() - RealSizes.d36 - slRating.getLineWidth(0),(height - slRating.getHeight())/2);
        slRating.draw(canvas);
        canvas.restore();

        Bitmap bitmap = ResourceBitmaps.get(LessonsResourceIds.ic_spinner_arrow_gray);

        // The arrow is a RealSizes.d20 square whose left edge is RealSizes.d28 from the right
        // edge, centered vertically with the same height arithmetic as the label.
        int il = getMeasuredWidth()-RealSizes.d28;
        int it = (height-RealSizes.d20)/2;
        // Paints.Rect is shared, so it is set again before each use.
        Paints.Rect.set(il,it,il+RealSizes.d20,it+RealSizes.d20);
        ImageDrawer2.DrawImage(canvas,bitmap, Paints.Rect,false);

        // bottom separator line
        Paints.FillPaint.setColor(0xFFF5FAFF);
        // The line is RealSizes.d1 tall along the bottom, in the same color as the pressed state
        // of the background highlight.
        Paints.Rect.set(0,getMeasuredHeight()-RealSizes.d1,getMeasuredWidth(),getMeasuredHeight());
        canvas.drawRect(Paints.Rect,Paints.FillPaint);
    }
}
