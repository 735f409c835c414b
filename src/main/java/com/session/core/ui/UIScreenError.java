/*
 * A full-screen error view on a white background: it reuses UIItemNoDataFix with isItem off and
 * fills it at construction with the localized "error" string.
 */
package com.session.core.ui;

import android.content.Context;

import com.session.core.data.DataItemNoDataFix;
import com.garraria.ScreenUtils;

public class UIScreenError extends UIItemNoDataFix {
    public UIScreenError(Context context) {
        super(context);
        isItem = false;
        setBackgroundColor(0xFFFFFFFF);
        setData(0, new DataItemNoDataFix(ScreenUtils.getStr("error")));
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
