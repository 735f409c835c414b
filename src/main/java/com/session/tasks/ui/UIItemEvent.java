/*
 * Renders one event row on top of UIItemSmall: setData turns a DataEvent into text rows (type
 * name, an optional user name and a time row), passes them to the base class and then loads the
 * event image. When the event type has a close rating that is not equal to 0, a divider is shown
 * and dispatchDraw paints "+N" to the left of a gray arrow at the right edge. A click starts the
 * task for whichever event was bound last, because the listener reads the field at click time.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.view.View;

import com.session.core.AppConst;
import com.session.core.ui.UIItemSmall;
import com.session.core.utils.OnDelayedClick;
import com.session.core.utils.StatusHelper;
import com.session.tasks.EventActions;
import com.session.tasks.EventBitmapLoader;
import com.session.tasks.TaskDrawableIds;
import com.session.tasks.data.DataResultEvents;
import com.garraria.CharsStyler;
import com.garraria.ImageDrawer2;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.TimeUtils;
import com.garraria.image.ResourceBitmaps;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;
import java.util.Date;

public class UIItemEvent extends UIItemSmall implements ListVisualizer.DataBinder<DataResultEvents.DataEvent> , ListVisualizer.ItemView<DataResultEvents.DataEvent>{

    DataResultEvents.DataEvent event;
    View line;
    /**
     * Rebuilt in setData, and null when no rating is shown; dispatchDraw skips it when it is null.
     */
    StaticLayout slRating;

    public UIItemEvent(Context context) {
        super(context);


        setOnClickListener(new OnDelayedClick() {
            @Override
            public void onDelayClick() {
                EventActions.StartTask(UIItemEvent.this.getContext(),event);
            }
        });

        line=new View(context);
        line.setBackgroundColor(0xFFEEEEEE);
        addView(line,LPR.create(RealSizes.d1,RealSizes.d60).marginRight(RealSizes.d70).centerV().right().get());


    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);


        int h=getMeasuredHeight();
        if(slRating!=null){
            canvas.save();
            // Centers the rating vertically and ends its first line d36 from the right edge.
            float y=((h-slRating.getHeight())/2);
            canvas.translate(getMeasuredWidth()-RealSizes.d36-slRating.getLineWidth(0),y);
            slRating.draw(canvas);
            canvas.restore();
        }
        Bitmap bm= ResourceBitmaps.get(TaskDrawableIds.ic_spinner_arrow_gray);
        int x=getMeasuredWidth()-RealSizes.d28;
        int w=RealSizes.d20;
        int y=(h-w)/2;
        // Paints.Rect is a static rectangle reused by other drawing, so it is set just before this
        // draw call.
        Rect rect=Paints.Rect;
        rect.set(x,y,x+w,y+w);
        ImageDrawer2.DrawImage(canvas,bm,rect,false);



    }

    @Override
    public void actualizeData(DataResultEvents.DataEvent event) {
        this.event=event;
        setData(0,event);
    }

    /**
     * Binding through setData replaces the event field as well, so the click handler sees the new
     * event.
     */
    @Override
    public void changeData(DataResultEvents.DataEvent neweve) {
        setData(0,neweve);
    }

    @Override
    public void setData(int pos, DataResultEvents.DataEvent item) {

        this.event=item;

        int paddingRight=0;

        // The d70 reserved here is given to the text rows as right padding, matching the divider's
        // right margin.
        if(item.event_type!=null && item.event_type.rating_for_close!=null && !item.event_type.rating_for_close.equals(0)){
            line.setVisibility(VISIBLE);
            paddingRight=RealSizes.d70;
            slRating= Paints.GetSL("+"+event.event_type.rating_for_close,"OpenSans-Bold.ttf",16,0xFF62B157);
        }else{
            line.setVisibility(INVISIBLE);
            slRating=null;
        }


        ArrayList<DataItemSmall> items=new ArrayList<>();

        // A final copy is needed because the anonymous initializers cannot capture the changing
        // local, and inside them the bare name paddingRight means the item's own field.
        final int rightPadding=paddingRight;
        items.add(new DataItemSmall(){{
            text=event.event_type.name;
            fontsize=16;
            fonttypeface="OpenSans-Regular.ttf";
            this.paddingRight=rightPadding;
        }});
        final String name=EventActions.GetUserNameText(event);
        if(name!=null){
            items.add(new DataItemSmall(){{
                text=name;
                fonttypeface="OpenSans-SemiBold.ttf";
                fontsize=16;
                this.paddingRight=rightPadding;
            }});
        }

        // The finish date takes precedence over the event date; with neither set, no time row is
        // added.
        Date d=event.finish_date;
        if(d==null)d=event.event_date;
        if(d!=null){
            Date now=TimeUtils.getNow();
            Date dt=new Date(d.getTime()-now.getTime());
            long timeMS=dt.getTime();

            // Past dates get a status-style date row; a date exactly equal to now falls through to
            // the countdown and shows 0 minutes.
            if(now.after(d)) {
                DataItemSmall it=StatusHelper.Date(d);
                it.icons=new Bitmap[1];
                it.icons[0]=ResourceBitmaps.get(TaskDrawableIds.event_time);
                items.add(it);
            }else{

                // Splits the remaining time: 90,061,000 ms gives 1501 min, so minutes=1, hour=25,
                // hours=1 and days=1.
                long min=timeMS/(1000*60);
                int minutes=(int)(min%60);
                long hour=min/60;
                int hours=(int)(hour%24);
                int days=(int)(hour/24);

                final CharsStyler cs= CharsStyler.create();
                final boolean isLess1h;
                // Under one hour only the minutes are shown, after the less-than-an-hour prefix;
                // otherwise hours appear whenever days do, even as 0, and minutes appear only when
                // non-zero.
                if(days==0 && hours==0){
                    isLess1h=true;
                    cs.appendBoldWithSize(" "+ ScreenUtils.getStr("event_time_prefix_less1h"),11);
                    cs.append(" "+minutes+" "+ScreenUtils.getStr("event_time_minute_short"));
                }else {
                    isLess1h=false;
                    cs.appendBoldWithSize(ScreenUtils.getStr("event_time_prefix"),11);

                    if(days>0)
                        cs.append(" "+days+" "+ScreenUtils.getStr("event_time_day_short"));
                    if(days>0 || hours>0)
                        cs.append(" "+hours+" "+ScreenUtils.getStr("event_time_hour_short"));
                    if(minutes>0)
                        cs.append(" "+minutes+" "+ScreenUtils.getStr("event_time_minute_short"));
                }

                DataItemSmall it=new DataItemSmall(){{
                            fontsize=11;
                            iconheight=RealSizes.d15;
                            paddingTop=RealSizes.d5;
                            // White text is readable only because the drawer below paints a
                            // button-colored pill behind it.
                            fontcolor=isLess1h?Color.WHITE:0xFF9266E4;
                            text=cs.get();
                }};
                if(isLess1h)
                    it.paddingBetween=RealSizes.d8;

                it.icons=new Bitmap[1];
                it.icons[0]=ResourceBitmaps.get(TaskDrawableIds.event_time);
                it.dataItemSmallDrawer=new IDataItemSmallDrawer() {
                    @Override
                    public void draw(Canvas canvas, DataItemSmall item) {
                        if(isLess1h) {
                            // The pill's corner radius is half the text height, and it spans from
                            // d5 left of the text to 2*d5 past the end of its first line.
                            float r = item.sl.getHeight() / 2;
                            float w=RealSizes.d5;
                            RectF rect = Paints.RectF;
                            rect.set(-w, 0, w+w+item.sl.getLineWidth(0), item.sl.getHeight());
                            Paint p = Paints.FillPaint;
                            p.setColor(AppConst.ColorButton);
                            canvas.drawRoundRect(rect, r, r, p);
                        }
                    }
                };
                items.add(it);
            }


        }



        // Hands the rows to UIItemSmall; dispatchDraw later paints the rating and the arrow over
        // the result.
        setData(false,null,items,null,null,false);

        EventBitmapLoader.Load(getImageView(),event);
    }
}
