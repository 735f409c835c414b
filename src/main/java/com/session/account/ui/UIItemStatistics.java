package com.session.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.account.data.DataItemStatisrics;
import com.session.core.utils.PaintsSessia;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

/**
 * Statistics row: the label on the left, its value in grey on the right.
 */
@SuppressLint("ResourceType")
public class UIItemStatistics extends RelativeLayout implements ListVisualizer.ListItemView<DataItemStatisrics> {
    public UIItemStatistics(Context context) {
        super(context);

        value = new TextView(context);
        // The label ends left of the value, which it finds by this id.
        value.setId(1);
        PaintsSessia.SetText(value, 14, 0xFF999999);
        value.setPadding(RealSizes.d16, RealSizes.d14, RealSizes.d16, RealSizes.d14);
        addView(value, LPR.createWrap().centerV().right().get());

        text = new TextView(context);
        PaintsSessia.SetBlack(text, 14);
        text.setPadding(RealSizes.d16, RealSizes.d14, 0, RealSizes.d14);
        addView(text, LPR.createMW().leftOf(1).centerV().get());
    }

    TextView text;
    TextView value;

    @Override
    public void setData(int position, DataItemStatisrics data) {
        text.setText(data.text);
        value.setText(data.value);
    }
}
