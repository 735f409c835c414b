/*
 * Builds a titled dialog that shows an image and a short start text for a lesson test. Its start
 * button opens the V2 questions screen for the stored lesson and folder. The constructor sets up
 * the title, width and both buttons, setData stores the ids and the first-attempt flag, and
 * getContentView builds the body. setData can be called before or after the body exists, and both
 * paths build the text through startText, so the shown text follows the latest flag.
 */
package com.session.lessons.dialog.lesson2;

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
import com.session.lessons.ui.lessons2.UIScreenQuestionsV2;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;

public class DialogStartTestV2 extends AbstractTitleDialogView {
    /**
     * Both ids stay null until setData runs, and the start button passes them to the questions
     * screen as they are.
     */
    Integer lessonId;
    Integer folderId;
    boolean isFirstAttempt = false;
    /**
     * Created only in getContentView, so setData checks it for null before refreshing the text.
     */
    TextView tw;
    @Override
    public void createDialogBundle(Bundle b) { }

    @Override
    public void setDialogBundle(Bundle b) { }

    @Override
    public View getContentView() {
        LinearLayout lll = new LinearLayout(getContext());
        lll.setOrientation(LinearLayout.VERTICAL);

        ResourceImageLayout il = new ResourceImageLayout(getContext());
        il.setResource("baba_mudraya_webp",false);
        lll.addView(il,LPL.create(RealSizes.d180,RealSizes.d140).gravity(Gravity.CENTER_HORIZONTAL).get());

        LinearLayoutUtils.addSpace(lll,RealSizes.d5);

        tw = new TextView(getContext());
        tw.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(tw,"OpenSans-Regular.ttf",14, Color.BLACK);
        // The first-try line is added on its own line only when isFirstAttempt is set. The flag is
        // read here, when the view is built, and again when setData updates the text.
        tw.setText(startText());
        lll.addView(tw,LPL.createMW().margins(RealSizes.d30,RealSizes.d5,RealSizes.d30).gravity(Gravity.CENTER_HORIZONTAL).get());

        LinearLayoutUtils.addSpace(lll,RealSizes.d5);
        return lll;
    }

    /**
     * The close button only hides the dialog, while the start button also posts a navigation
     * event.
     */
    public DialogStartTestV2(Context context) {
        super(context);
        setTitle(ScreenUtils.getStr("warning"));
        setWidthStyle(DialogWidth.Medium);
        addCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStartTestV2.this.hide();
            }
        });
        addTextButton(ScreenUtils.getStr("lessons_start_test").toUpperCase(),0xFF62B157).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden before the event that switches the content UI to a new
                // UIScreenQuestionsV2 built from the current lessonId and folderId.
                DialogStartTestV2.this.hide();
                EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenQuestionsV2.Companion.Create(getContext(), lessonId,folderId));
            }
        });
    }
    /**
     * Returns this so the call can be chained onto the constructor before the dialog is shown.
     */
    public DialogStartTestV2 setData(Integer lessonId,Integer folderId,boolean isFirstAttempt){
        this.lessonId = lessonId;
        this.folderId = folderId;
        this.isFirstAttempt = isFirstAttempt;
        if (tw != null) {
            tw.setText(startText());
        }
        return this;
    }

    /**
     * For example, with isFirstAttempt true the result is the start text, a newline, then the
     * first-try text; with false it is the start text alone.
     */
    private String startText() {
        return ScreenUtils.getStr("lesson_test_start_text") + (isFirstAttempt ? "\n"+ScreenUtils.getStr("lesson_test_start_first_try") :"");
    }
}
