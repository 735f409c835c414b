/*
 * Wraps a single button in a layout of fixed height. Clicks, text, color, enabled state and long
 * clicks are forwarded to that button. Click listeners given to the wrapper are attached to the
 * inner button through OnDelayedClick and are called with the wrapper as the source view.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.session.core.AppConst;
import com.session.core.ui.shell.nav.UIButtonMigration;
import com.session.core.utils.OnDelayedClick;
import com.garraria.shorts.LPR;

public class UIButtonWrapper extends RelativeLayout {
    UIButtonMigration button;
    public static final Integer Height = AppConst.HeightButton;

    public UIButtonWrapper(Context context) {
        super(context);
        addView(button = new UIButtonMigration(context), LPR.create().get());

        // Setting an empty listener on the layout itself marks it clickable. Real listeners go to
        // the inner button through the override below.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /*-****************************
    MARK: measuring
    -*****************************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly Height, whatever the parent offers, and the width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Height, MeasureSpec.EXACTLY));
    }


    /*-****************************
    MARK: override
    -*****************************/
    @Override
    public void setOnClickListener(final OnClickListener l) {
        button.setOnClickListener(new OnDelayedClick() {
            @Override
            public void onDelayClick() {
                // The wrapper is passed instead of the inner button, so the listener receives the
                // view it was registered on.
                l.onClick(UIButtonWrapper.this);
            }
        });
    }

    @Override
    public boolean performClick() {
        return button.performClick();
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    public void setColor(int color) {
        button.setColor(color);
    }

    @Override
    public void setEnabled(boolean b) {
        // Only the inner button changes. The wrapper's own enabled flag is left as it was, because
        // super is not called.
        button.setEnabled(b);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        button.setOnLongClickListener(l);
    }
}
