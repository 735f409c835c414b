/*
 * List row for DataItemProfilePersonalData, drawn in one padded black TextView: a bold title above
 * the text, or just the text when no title is set.
 */
package com.session.account.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.account.data.DataItemProfilePersonalData;
import com.garraria.CharsStyler;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

public class UIItemDataProfilePersonalData extends RelativeLayout implements ListVisualizer.ListItemView<DataItemProfilePersonalData> {
    public UIItemDataProfilePersonalData(Context context) {
        super(context);

        text = new TextView(context);
        Paints.SetText(text, "OpenSans-Regular.ttf", 14, 0xFF000000
        );

        text.setPadding(RealSizes.d16, RealSizes.d14, RealSizes.d16, RealSizes.d14);
        addView(text, LPR.createMW().get());


    }

    TextView text;

    @Override
    public void setData(int position, DataItemProfilePersonalData data) {
        if (data.title != null)
            text.setText(CharsStyler.create().appendBoldWithSize(data.title, 14).append("\n").append(data.text).get());
        else
            text.setText(data.text);
    }
}
