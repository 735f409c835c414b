/*
 * Shows a purple title banner with centred white text. The first line is a bold, formatted lesson
 * number and the second is the item's title.
 */
package com.session.lessons.ui.lessons;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.utils.PaintsSessia;
import com.session.lessons.data.DataItemTitle;
import com.garraria.CharsStyler;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

public class UIItemTitle extends RelativeLayout implements ListVisualizer.DataBinder<DataItemTitle> {

    TextView textView;

    public UIItemTitle(Context context) {
        super(context);

        textView = new TextView(context);
        PaintsSessia.SetWhite(textView, 16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16);
        addView(textView, LPR.createMW().get());
        setBackgroundColor(0xff9957ec);

    }

    @Override
    public void setData(int position, DataItemTitle data) {
        // The lesson number fills the format string in bold at size 16, and the title follows on a
        // new line in the default style.
        textView.setText(CharsStyler.create().appendBoldWithSize(String.format(ScreenUtils.getStr("lessons_test_lesson_number"),data.number), 16).append("\n").append(data.title).get());
    }
}
