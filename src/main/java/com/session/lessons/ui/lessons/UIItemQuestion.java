/*
 * The text view itself is the list row: it shows a question's text in purple, with padding and a
 * line drawable as its background.
 */
package com.session.lessons.ui.lessons;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.session.core.drawable.DrawableLine;
import com.session.lessons.data.DataItemQuestion;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.updater.ListVisualizer;

public class UIItemQuestion extends AppCompatTextView implements ListVisualizer.DataBinder<DataItemQuestion> {


    public UIItemQuestion(Context context) {
        super(context);

        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF9266E4);

        setPadding(RealSizes.d16, RealSizes.d10, RealSizes.d16, RealSizes.d10);
        // setBackground exists only from API 16, so older devices get the same line drawable
        // through the deprecated setter.
        if (android.os.Build.VERSION.SDK_INT >= 16)
            setBackground(new DrawableLine());
        else
            setBackgroundDrawable(new DrawableLine());

    }


    @Override
    public void setData(int position, DataItemQuestion data) {
        // The position is ignored, and the whole text is replaced on every bind.
        setText(data.text);
    }
}
