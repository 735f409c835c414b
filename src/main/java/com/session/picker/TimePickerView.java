/*
 * Shows an hour wheel and a minute wheel, preselected to a rounded time at least 15 minutes ahead.
 * The chosen indices in hourPos and minutePos double as the hour and minute values, because the
 * wheels list 00 to 23 and 00 to 59 in index order. getDate applies them to the current day.
 */
package com.session.picker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.session.picker.pickerview.ItemSelectListener;
import com.session.picker.pickerview.LoopView;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView  extends RelativeLayout {

    LoopView loopHours, loopMinute;


    private int hourPos = 0;
    private int minutePos = 0;


    public static String format2LenStr(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }



    public TimePickerView(Context context) {
        super(context);

        addView(loopHours = new LoopView(context), LPR.create(RealSizes.d40,
                RealSizes.d90).get());
        addView(loopMinute = new LoopView(context), LPR.create(RealSizes.d40,
                RealSizes.d90).marginLeft(RealSizes.d50).get());

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // Rounding: 10:20 plus 15 gives 35, which is 30 or more, so the result is 11:00. 10:50
        // plus 15 gives 65, which becomes 11:05 and then 11:30. 23:50 gives 24:30, which wraps to
        // 00:30. The wrap to the next day does not change any date.
        this.hourPos = c.get(Calendar.HOUR_OF_DAY);

        // Round at least 15 minutes ahead to the next half or full hour.
        minutePos = c.get(Calendar.MINUTE)+15;
        if(minutePos>59){
            hourPos++;
            minutePos = minutePos-60;
        }
        if(minutePos<30){
            minutePos = 30;
        } else{
            hourPos++;
            minutePos = 0;
        }
        if(hourPos>23){
            hourPos = hourPos-24;
        }



        initPickerViews();

        loopHours.setListener(new ItemSelectListener() {
            @Override
            public void onItemSelect(int item) {
                hourPos = item;
            }
        });
        loopMinute.setListener(new ItemSelectListener() {
            @Override
            public void onItemSelect(int item) {
                minutePos = item;
            }
        });

    }

    List<String> hoursList = new ArrayList<>();
    List<String> minuteList = new ArrayList<>();

    private void initPickerViews() {
        for (int i = 0; i < 24; i++) {
            hoursList.add(format2LenStr(i));
        }
        for (int i = 0; i < 60; i++) {
            minuteList.add(format2LenStr(i));
        }
        loopHours.setArrayList((ArrayList<String>) hoursList);
        loopHours.setInitPosition(hourPos);

        loopMinute.setArrayList((ArrayList<String>) minuteList);
        loopMinute.setInitPosition(minutePos);
    }

    /**
     * Keeps today's date, seconds and milliseconds from the current time, replacing only the hour
     * and minute.
     */
    public Date getDate(){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourPos);
        c.set(Calendar.MINUTE, minutePos );
        return c.getTime();
    }
}
