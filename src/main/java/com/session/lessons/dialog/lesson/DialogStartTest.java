/*
 * Warning dialog shown before a lesson test, with an image, a start text, a close button and a
 * start button. setData supplies the lesson id and whether this is the first attempt. Pressing
 * start hides the dialog and posts a ToContentUI event carrying a questions screen created for
 * that lesson id. The text comes from startText both when the content is built and in setData, so
 * setData works before or after the content view exists.
 */
package com.session.lessons.dialog.lesson;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.session.core.Events;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.dialog.DialogWidth;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.utils.LinearLayoutUtils;
import com.session.lessons.ui.lessons.UIScreenQuestions;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;

public class DialogStartTest extends AbstractTitleDialogView {
    Integer lessonId;
    boolean isFirstAttempt = false;
    /**
     * Null until getContentView runs; setData checks it so it can be called earlier.
     */
    TextView textContent;

    public DialogStartTest(Context context) {
        super(context);
        setTitle(ScreenUtils.getStr("warning"));
        setWidthStyle(DialogWidth.Medium);
        addCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The label is upper-cased, and 0xFF62B157 is passed as an opaque ARGB colour.
        addTextButton(ScreenUtils.getStr("lessons_start_test").toUpperCase(), 0xFF62B157).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // lessonId is read at click time, so it is whatever setData last stored; without
                // any setData call, null is passed to Create.
                EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenQuestions.Companion.Create(getContext(), lessonId));
            }
        });
    }

    @Override
    public View getContentView() {
        var frame = new LinearLayout(getContext());
        frame.setOrientation(LinearLayout.VERTICAL);

        var resource = new ResourceImageLayout(getContext());
        resource.setResource("baba_mudraya_webp", false);
        // The image sits in a fixed d180 by d140 box centred horizontally, followed by a d5
        // spacer.
        frame.addView(resource, LPL.create(RealSizes.d180, RealSizes.d140).gravity(Gravity.CENTER_HORIZONTAL).get());
        LinearLayoutUtils.addSpace(frame, RealSizes.d5);

        textContent = new TextView(getContext());
        textContent.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(textContent, "OpenSans-Regular.ttf", 14, Color.BLACK);
        // isFirstAttempt is read here, when the view is built, and again when setData updates the
        // text.
        textContent.setText(startText());
        frame.addView(textContent, LPL.createMW().margins(RealSizes.d30, RealSizes.d5, RealSizes.d30).gravity(Gravity.CENTER_HORIZONTAL).get());

        LinearLayoutUtils.addSpace(frame, RealSizes.d5);
        return frame;
    }

    /**
     * Returns this so it can be chained after construction. If the content view already exists,
     * the text is refreshed right away; otherwise getContentView later reads the stored flag.
     */
    public DialogStartTest setData(Integer lessonId, boolean isFirstAttempt) {
        this.lessonId = lessonId;
        this.isFirstAttempt = isFirstAttempt;
        if (textContent != null) {
            textContent.setText(startText());
        }
        return this;
    }

    /**
     * Both bundle hooks are empty, so the lesson id and the flag live only in fields.
     */
    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    private String startText() {
        // Example: with isFirstAttempt true the result is the start text, a newline, then the
        // first-try text; with false it is the start text alone.
        return ScreenUtils.getStr("lesson_test_start_text") + (isFirstAttempt ? "\n" + ScreenUtils.getStr("lesson_test_start_first_try") : "");
    }
}
