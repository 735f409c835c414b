/*
 * An overlay that shows either a centered progress indicator or a centered message, never both at
 * once. setProgress and setMessage make the layout visible and swap which child is shown;
 * setNormal hides the whole layout. The indicator is a plain View whose background is the shared
 * progress drawable for the selected type, placed in a square of that type's minimum size.
 */
package com.session.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.interfaces.ISessiaProgressHelperKt;
import com.session.core.interfaces.ProgressType;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;

public class UIProgressAndMessage extends RelativeLayout {
    TextView textMessage;
    View progress;

    public UIProgressAndMessage(Context context) {
        super(context);

        progress = new View(getContext());
        ProgressType progressType = ProgressType.selected;
        progress.setBackground(
                ISessiaProgressHelperKt.getSessiaProgress()
                        .createSessiaProgressDrawable(context, progressType, null));

        addView(progress, LPR.create(
                progressType.getMinSize(),
                progressType.getMinSize())
                .center()
                .get());

        textMessage = new TextView(getContext());
        textMessage.setGravity(Gravity.CENTER);
        Paints.SetText(
                textMessage,
                "OpenSans-Regular.ttf",
                16,
                0xff000000);
        addView(textMessage, LPR.createMW().margins(RealSizes.d20, 0, RealSizes.d20).center().get());
    }

    public void setProgress() {
        setVisibility(VISIBLE);
        progress.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps both children laid out in the center, so switching
        // between them does not move anything.
        textMessage.setVisibility(View.INVISIBLE);
    }

    public void setMessage(CharSequence text) {
        setVisibility(VISIBLE);
        progress.setVisibility(View.INVISIBLE);
        textMessage.setVisibility(View.VISIBLE);
        textMessage.setText(text);
    }

    public void setNormal() {
        // The children keep their own visibility, and the next setProgress or setMessage sets both
        // of them again.
        setVisibility(View.INVISIBLE);
    }
}
