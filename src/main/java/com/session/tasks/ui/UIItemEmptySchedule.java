/*
 * Lays out a white placeholder for an empty schedule: a centered image with a purple title above
 * it and a black text below it, both read from string resources. In item mode its height is the
 * grandparent view's measured height minus d40 and, when the bound item has counters, minus the
 * height a counters row would take. setData must therefore run before the first measure.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.ui.ResourceImageLayout;
import com.session.tasks.data.CountersItem;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

public class UIItemEmptySchedule extends RelativeLayout implements ListVisualizer.DataBinder<CountersItem> {
    ResourceImageLayout image;
    TextView title,text;
    /**
     * Width-to-height ratio used by getHeight: a row w pixels wide is w/1.4 pixels tall, plus a
     * d10 margin.
     */
    public static final float FactorH=1.4f;

    CountersItem data;

    /**
     * When false, onMeasure skips the remaining-height calculation and measures normally.
     */
    protected boolean isItem=true;


    public UIItemEmptySchedule(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);


        image=new ResourceImageLayout(context);
        // The id lets the title and the text be placed relative to the image.
        image.setId(1);
        addView(image,LPR.create(RealSizes.d140,RealSizes.d140).center().get());
        image.setResource("baba_lucky_png",false);

        Paints.SetText(title=new TextView(context),"OpenSans-Regular.ttf",18,0xFF9957EC);
        title.setText(ScreenUtils.getStr("home_schedule_empty_title"));
        title.setGravity(Gravity.CENTER);
        addView(title, LPR.create().margins(RealSizes.d20,0,RealSizes.d20).above(1).get());

        Paints.SetText(text=new TextView(context),"OpenSans-Regular.ttf",14,0xff000000);
        text.setGravity(Gravity.CENTER);
        text.setText(ScreenUtils.getStr("home_schedule_empty_text"));
        addView(text, LPR.create().margins(RealSizes.d20,0,RealSizes.d20).below(1).get());




    }

    public static int getHeight(int widthOfItem){
        return ((int)(widthOfItem/FactorH))+RealSizes.d10;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!isItem){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            return;
        }
        int w=MeasureSpec.getSize(widthMeasureSpec);
        // The counters height uses half the width minus d3; for a 1000 px width that is
        // getHeight(500-d3), roughly 357 px plus d10.
        w=w/2-RealSizes.d3;
        int hcounters=data.hasCounters?getHeight(w):0;
        // Assumes the parent's parent is a View that is already measured; its height minus d40 and
        // the counters height is forced as an exact height.
        int h=((View)getParent().getParent()).getMeasuredHeight()-RealSizes.d40-hcounters;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h,MeasureSpec.EXACTLY));

    }

    @Override
    public void setData(int pos, CountersItem item) {
        data=item;
    }
}
