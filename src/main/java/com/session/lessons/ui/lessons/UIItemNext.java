/*
 * Shows a centred prompt row with a text and an arrow image side by side. The text says either
 * that the test is complete or that the next question follows, depending on the bound item's isEnd
 * flag.
 */
package com.session.lessons.ui.lessons;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.lessons.LessonsResourceIds;
import com.session.lessons.data.DataItemNext;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.ListVisualizer;

public class UIItemNext  extends RelativeLayout implements ListVisualizer.DataBinder<DataItemNext> {

    TextView text;
    ImageLayout image;
    LinearLayout linear;

    public UIItemNext(Context context) {
        super(context);

        linear = new LinearLayout(context);
        // The wrapping LinearLayout is centred as a whole, so the text and the arrow stay centred
        // together as one group.
        addView(linear, LPR.createWrap().center().get());

        text = new TextView(context);
        text.setPadding(0, RealSizes.d16, RealSizes.d8, RealSizes.d16);

        Paints.SetText(text, "OpenSans-Regular.ttf", 18, 0xFF9266E4);
        linear.addView(text, LPL.createWrap().get());

        image = new ImageLayout(context);
        image.setOpaque(false);
        image.is_clear_on_detach = false;
        image.Set(LessonsResourceIds.arrow_tests, false);
        // The arrow is pushed d20 down from the top of the group, while the text has a top padding
        // of d16.
        linear.addView(image, LPL.create(RealSizes.d26, RealSizes.d20).marginTop(RealSizes.d20).get());
    }

    @Override
    public void setData(int position, DataItemNext data) {
        // When isEnd is true the completion string is shown; otherwise the next-question string is
        // shown.
        if (data.isEnd)
            text.setText(ScreenUtils.getStr("lessons_test_next_complete"));
        else
            text.setText(ScreenUtils.getStr("lessons_test_next_question"));

    }
}
