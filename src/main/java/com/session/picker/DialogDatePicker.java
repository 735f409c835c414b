/*
 * Shows a titled, medium-width dialog with a DatePickerView centred in its content. Pressing OK
 * publishes the picker's current date through EventsUtils under the helper's date-set event and
 * then hides the dialog. datePicker is created only in getContentView, so setDate needs that
 * method to have run.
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
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DialogDatePicker extends AbstractTitleDialogView {


    TextView textOk;
    DatePickerView datePicker;

    public DialogDatePicker(Context context) {
        super(context);

        setWidthStyle(DialogWidth.Medium);
        setTitle(ScreenUtils.getStr("select_date"));


        textOk = addTextButton(ScreenUtils.getStr("ok").toUpperCase());

        textOk.setOnClickListener(new OnDelayedClick() {
            @Override
            public void onDelayClick() {
                // The date is read at click time, so it reflects the last wheel selection.
                EventsUtils.Event(IPickerHelper.Companion.getEventDateSet(), datePicker.getDate());
                hide();
            }
        });

    }


    @Override
    public void createDialogBundle(Bundle bundle) {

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
        datePicker = new DatePickerView(getContext());


        contentLayout.addView(datePicker,
                LPR.create(RealSizes.d210, RealSizes.d90)
                        .centerH()
                .get());

        return contentLayout;
    }

    @Override
    public void handle(@NotNull Integer event, Object custom) {
        super.handle(event, custom);
    }

    public void setDate(Date date) {
        // A null date leaves the picker's default selection in place.
        if (date != null)
            datePicker.setDate(date);
    }

}
