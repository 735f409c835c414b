/*
 * Shows a small, titled dialog holding a TimePickerView, and the dialog can't be cancelled.
 * Pressing OK sends the picked time as a Date through EventsUtils under the helper's time-set
 * event and then hides the dialog. The picker is built in getContentView, so the OK handler
 * depends on the content having been created.
 */
package com.session.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.dialog.DialogWidth;
import com.session.core.interfaces.IPickerHelper;
import com.session.core.utils.OnDelayedClick;
import com.garraria.EventsUtils;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DialogTimePicker extends AbstractTitleDialogView {


    TextView textOk;
    TimePickerView datePicker;

    public DialogTimePicker(Context context) {
        super(context);

        setWidthStyle(DialogWidth.Small);
        setTitle(ScreenUtils.getStr("select_time"));


        textOk = addTextButton(ScreenUtils.getStr("ok").toUpperCase());

        textOk.setOnClickListener(new OnDelayedClick() {
            @Override
            public void onDelayClick() {
                // The Date carries today's date with the chosen hour and minute from
                // TimePickerView.getDate.
                EventsUtils.Event(IPickerHelper.Companion.getEventTimeSet(), datePicker.getDate());
                hide();
            }
        });

    }


    @Override
    public void createDialogBundle(Bundle bundle) {

    }
    @Override
    public boolean isCancelable() {
        // Returning false means the dialog is not cancellable.
        return false;
    }
    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    @Override
    public View getContentView() {
        RelativeLayout contentLayout = new RelativeLayout(getContext());

        List<String> dayList = new ArrayList<String>();
        for (Integer i = 1; i < 32; i++) {
            dayList.add(i.toString());
        }
        datePicker = new TimePickerView(getContext());

        contentLayout.addView(datePicker, LPR.create(RealSizes.d90, RealSizes.d90).centerH().get());

        return contentLayout;
    }

    @Override
    public void handle(@NotNull Integer event, Object custom) {
        super.handle(event, custom);
    }
}
