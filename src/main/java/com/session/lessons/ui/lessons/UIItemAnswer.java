/*
 * Builds one answer row of a test list, with a letter label on the left, the answer text, and a
 * check box on the right. setData fills all three views from a DataItemAnswer when the row is
 * bound. changeData touches only the check box, so a change to the text or the letter needs
 * setData.
 */
package com.session.lessons.ui.lessons;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.drawable.DrawableLine;
import com.session.core.ui.UICheckBox;
import com.session.lessons.data.DataItemAnswer;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

public class UIItemAnswer extends RelativeLayout implements ListVisualizer.DataBinder<DataItemAnswer>, ListVisualizer.ItemView<DataItemAnswer> {

    UICheckBox checkBox;
    TextView textChar;
    TextView textView;

    public UIItemAnswer (Context context) {
        super(context);

        checkBox = new UICheckBox(context);
        // The id gives textView's leftOf rule an anchor; without it the answer text could not be
        // placed against the check box.
        checkBox.setId(1);
        addView(checkBox, LPR.create(RealSizes.d20, RealSizes.d20).marginRight(RealSizes.d16).centerV().right().get());

        textChar = new TextView(context);
        textChar.setPadding(0, RealSizes.d16, 0, RealSizes.d16);
        Paints.SetText(textChar, "OpenSans-Regular.ttf", 14, Color.BLACK);
        addView(textChar, LPR.createMW().margins(RealSizes.d16).centerV().get());

        textView = new TextView(context);
        textView.setPadding(0, RealSizes.d16, RealSizes.d5, RealSizes.d16);
        Paints.SetText(textView, "OpenSans-Regular.ttf", 14, Color.BLACK);
        addView(textView, LPR.createMW().margins(RealSizes.d36).leftOf(checkBox.getId()).get());

        // setBackground exists only from API 16, so older devices get the same line drawable
        // through the deprecated setter.
        if (android.os.Build.VERSION.SDK_INT >= 16)
            setBackground(new DrawableLine(RealSizes.d16, RealSizes.d16));
        else
            setBackgroundDrawable(new DrawableLine(RealSizes.d16, RealSizes.d16));

    }

    @Override
    public void changeData(DataItemAnswer data) {
        // Only the checked state is updated here, with true as the second argument, where setData
        // passes false.
        checkBox.setChecked(data.isChecked, true);
    }

    @Override
    public void setData(int position, DataItemAnswer data) {
        checkBox.setChecked(data.isChecked, false);
        textView.setText(data.text);
        // The letter gets a closing parenthesis, so a character of "A" is shown as "A)".
        textChar.setText(data.character + ")");
    }

    /**
     * Left empty, so an actualize call leaves the row unchanged.
     */
    @Override
    public void actualizeData(DataItemAnswer data) {
    }
}
