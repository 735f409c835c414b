/*
 * Fixed-height row showing a birth-date label on the left and the chosen date on the right.
 * Tapping the row asks the picker helper for a date dialog. When a date-set event reaches handle,
 * the date is written into the bound item and setData redraws the text. The item is changed in
 * place, so its holder sees the new date.
 */
package com.session.account.data.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.session.core.interfaces.IPickerHelper;
import com.session.core.utils.PaintsSessia;
import com.garraria.EventsUtils;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.modules.Helpers;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class UIItemBirthDate extends EventsUtils.BindedRelativeLayout implements ListVisualizer.ListItemView<DataItemBirthDate> {
    DataItemBirthDate data;
    /**
     * Looked up once when the view is built; it is null when no picker helper is registered, and
     * clicks then do nothing.
     */
    IPickerHelper picker = Helpers.get(IPickerHelper.class);
    TextView text;
    TextView textDate;

    public UIItemBirthDate(Context context) {
        super(context);
        text = new TextView(context);

        PaintsSessia.SetBlack(text, 14);
        text.setPadding(RealSizes.d16, 0, RealSizes.d16, 0);

        text.setText(ScreenUtils.getStr("borndate"));
        addView(text, LPR.createMW().centerV().get());

        textDate = new TextView(context);
        PaintsSessia.SetText(textDate, 14, 0xFF999999);
        textDate.setPadding(RealSizes.d16, 0, RealSizes.d16, 0);
        // Placeholder until setData replaces it with a formatted date or the select-date prompt.
        textDate.setText(ScreenUtils.getStr("borndate"));
        addView(textDate, LPR.createWrap().centerV().right().get());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (picker != null)
                    picker.showDateDialog(getContext(), data.date);
            }
        });
    }

    @Override
    public void handle(@NotNull Integer eventId, Object event) {
        if (IPickerHelper.Companion.getEventDateSet() == eventId) {
            // Stores the picked date in the bound item, then runs setData again to refresh the
            // text; 0 is passed as the position.
            data.date = (Date) event;
            setData(0, data);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly RealSizes.d50, whatever the parent asks; width follows the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d50, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(int position, DataItemBirthDate data) {
        this.data = data;


        if (data.date != null) {
            textDate.setTextColor(Color.BLACK);
            // Gives the day, the full month name and the year in the default locale, so 5 March
            // 1990 shows as 05 March 1990, now in black instead of gray.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
            textDate.setText(simpleDateFormat.format(this.data.date));
        } else {
            textDate.setTextColor(0xFF999999);
            textDate.setText(ScreenUtils.getStr("select_date"));
        }


    }

}
