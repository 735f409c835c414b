/*
 * Builds a day, month and year selector from three LoopView wheels side by side, and keeps the
 * chosen wheel indices in yearPos, monthPos and dayPos. The year wheel lists minYear up to the
 * current year, and month names follow the app's language code. The day wheel is rebuilt on each
 * year or month change so it matches that month's length. Callers read the selection with getDate
 * or getStrDate and can preset it with setDate.
 */
package com.session.picker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.session.core.utils.Language;
import com.session.picker.pickerview.ItemSelectListener;
import com.session.picker.pickerview.LoopView;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DatePickerView  extends RelativeLayout {

    LoopView loopDays, loopMonth, loopYears;

    /**
     * Exclusive upper bound: the year list stops at maxYear - 1, which is the current year.
     */
    private int maxYear = Calendar.getInstance()
            .get(Calendar.YEAR)+1;

    private int minYear = 1900;
    private int yearPos = 0;
    private int monthPos = 0;
    private int dayPos = 0;


    /**
     * Format a number to string with 2 len.
     *
     * @param n number
     * @return string like 01,02,03
     */
    public static String format2LenStr(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }



    public DatePickerView(Context context) {
        super(context);

        addView(loopDays = new LoopView(context), LPR.create(RealSizes.d40,
                RealSizes.d90).get());
        addView(loopMonth = new LoopView(context), LPR.create(RealSizes.d90,
                RealSizes.d90).marginLeft(RealSizes.d50).get());
        addView(loopYears = new LoopView(context), LPR.create(RealSizes.d60,
                RealSizes.d90).marginLeft(RealSizes.d150).get());

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // With current year Y, minYear becomes Y - 80, so the year wheel holds (Y + 1) - (Y - 80)
        // = 81 entries.
        minYear = c.get(Calendar.YEAR) - 80;

        // (Y - 40) - (Y - 80) = 40, so the year wheel opens on the year 40 years back; dayPos is
        // zero-based, so the 1st of a month maps to 0.
        yearPos = c.get(Calendar.YEAR) - 40 - minYear;
        monthPos = c.get(Calendar.MONTH);
        dayPos = c.get(Calendar.DAY_OF_MONTH) - 1;

        // Both init calls read the positions set just above, and the day wheel needs year and
        // month to size itself.
        initPickerViews();
        initDayPickerView();

        loopYears.setListener(new ItemSelectListener() {
            @Override
            public void onItemSelect(int item) {
                yearPos = item;
                // A year change can alter February's length, for example dropping 29 February when
                // a non-leap year is picked, so the day list is rebuilt and clamped.
                initDayPickerView();
            }
        });

        loopMonth.setListener(new ItemSelectListener() {
            @Override
            public void onItemSelect(int item) {
                monthPos = item;
                initDayPickerView();
            }
        });

        loopDays.setListener(new ItemSelectListener() {
            @Override
            public void onItemSelect(int item) {
                dayPos = item;
            }
        });

    }


    /**
     * Rebuilds the day labels "01" to the last day of the chosen month and clamps dayPos into
     * range; with the 31st selected (dayPos 30) and April chosen, dayPos becomes 29.
     */
    private void initDayPickerView() {
        Calendar calendar = Calendar.getInstance();
        dayList = new ArrayList<>();

        // Days of month for specific year and month.
        int year = minYear + yearPos;

        // The day is set to 1 before the month so a current date such as the 31st cannot roll a
        // 30-day or shorter month forward into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthPos);

        int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < dayOfMonth; i++) {
            dayList.add(format2LenStr(i + 1));
        }

        if (dayPos >= dayOfMonth) {
            dayPos = dayOfMonth - 1;
        }
        loopDays.setArrayList((ArrayList<String>) dayList);
        loopDays.setInitPosition(dayPos);
    }

    List<String> yearList = new ArrayList<>();
    List<String> monthList = new ArrayList<>();
    List<String> dayList = new ArrayList<>();

    private void initPickerViews() {

        int size = (maxYear - minYear);
        for (int i = 0; i < size; i++) {
            yearList.add(format2LenStr(minYear + i));
        }
        String languageCode = Language.code();
        Locale locale = new Locale(languageCode);

        // Months are passed one-based here; formatMonth subtracts 1 for Calendar's zero-based
        // months.
        for (int i = 1; i < 13; i++) {
            monthList.add(formatMonth(i, locale));
        }
        loopYears.setArrayList((ArrayList<String>) yearList);
        loopYears.setInitPosition(yearPos);

        loopMonth.setArrayList((ArrayList<String>) monthList);
        loopMonth.setInitPosition(monthPos);
    }
    /**
     * Returns the full month name ("MMMM") in the given locale; the day is pinned to 1 before the
     * month for the same rollover reason as in initDayPickerView.
     */
    public String formatMonth(int m, Locale currentLocale) {
        DateFormat dateFormat = new SimpleDateFormat("MMMM", currentLocale);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, (m-1));
        return dateFormat.format(calendar.getTime());
    }
    public Date getDate(){
        // The deprecated Date constructor takes years since 1900, so yearPos + minYear - 1900 is
        // the real year offset; the month stays zero-based and the day needs +1. The time is local
        // midnight.
        return new Date(yearPos+(minYear-1900),monthPos, dayPos+1);
    }
    public String getStrDate(){
        // Produces year-month-day with two-digit month and day, e.g. monthPos 0 and dayPos 4 give
        // "…-01-05".
        return new StringBuffer().append(String.valueOf(minYear + yearPos)).append("-")
                .append(format2LenStr(monthPos + 1)).append("-")
                .append(format2LenStr(dayPos + 1))
                .toString();
    }
    /**
     * Converts a date into wheel indices. The day wheel is rebuilt first so dayPos is clamped to
     * the month's length, and then the year and month wheels are moved to match.
     */
    public void setDate(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        dayPos = calendar.get(Calendar.DAY_OF_MONTH)-1;
        yearPos = currentYear-minYear;
        monthPos = currentMonth;
        initDayPickerView();
        loopYears.setInitPosition(yearPos);
        loopMonth.setInitPosition(monthPos);
    }
}
