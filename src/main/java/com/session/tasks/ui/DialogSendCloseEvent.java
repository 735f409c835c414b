/*
 * Dialog that shows an event's circular image, a person's name and an event type name, with one
 * text button that opens the close screen. Either setData fills the views built in getContentView,
 * so it must run after them, and it stores the sub-task whose id the button later sends. The
 * button hides the dialog and posts a UIScreenEventClose to the content UI through EventsUtils. It
 * passes the stored sub-task unless needDownload is set, plus the toTop flag. Back handling goes
 * through isCancelable, which delegates to the onBack callback given to the six-argument setData.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.session.core.Events;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.ui.UICircleImage;
import com.session.core.utils.LinearLayoutUtils;
import com.session.tasks.EventActions;
import com.session.tasks.EventBitmapLoader;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.ui.screen.UIScreenEventClose;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;

import org.jetbrains.annotations.NotNull;

public class DialogSendCloseEvent extends AbstractTitleDialogView {
    UICircleImage image;
    TextView textName;
    TextView textTitleEvent;
    TextView textRepeat;

    boolean hasBottomTabs = false;
    /**
     * When true, the close screen receives null instead of eventSubTask and gets only the sub-task
     * id.
     */
    boolean needDownload = false;
    /**
     * Forwarded to UIScreenEventClose as its last argument, set from needNavigateToTop.
     */
    boolean toTop = false;

    /**
     * Set only by the two-argument setData, where its event type name becomes the title text.
     */
    DataResultEvents.DataEvent eventParent;
    DataResultEvents.DataEvent eventSubTask;

    LinearLayout linear;
    /**
     * Callback for back handling; whether it is null decides what isCancelable returns.
     */
    Runnable onBack;

    public DialogSendCloseEvent(Context context) {
        super(context);
        setTitle(ScreenUtils.getStr("one_call_complete"));

        textRepeat = addTextButton(ScreenUtils.getStr("select_result").toUpperCase());
        textRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // eventSubTask must already be set by one of the setData methods, since its id is
                // read unconditionally here.
                EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenEventClose(getContext(), eventSubTask.id, needDownload ? null : eventSubTask, toTop));
            }
        });
    }

    @Override
    public View getContentView() {
        // Horizontal padding is d20 on both sides and vertical spacing is d10 for the two text
        // rows below the image.
        int marginLeft = RealSizes.d20;
        int margin = RealSizes.d10;

        linear = new LinearLayout(getContext());
        linear.setOrientation(LinearLayout.VERTICAL);

        image = new UICircleImage(getContext());
        // Image is a fixed 90 by 90 square centred at the top of the column.
        linear.addView(image, LPL.create(RealSizes.d90, RealSizes.d90).gravity(Gravity.CENTER_HORIZONTAL).get());

        textName = new TextView(getContext());
        textName.setGravity(Gravity.CENTER_HORIZONTAL);
        textName.setPadding(marginLeft, margin, marginLeft, 0);
        Paints.SetText(textName, "OpenSans-Regular.ttf", 16, Color.BLACK);
        linear.addView(textName, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).get());

        textTitleEvent = new TextView(getContext());
        textTitleEvent.setGravity(Gravity.CENTER_HORIZONTAL);
        // The title row gets bottom padding as well, since it is the last view and sets the gap
        // above the dialog's buttons.
        textTitleEvent.setPadding(marginLeft, margin, marginLeft, margin);
        Paints.SetText(textTitleEvent, "OpenSans-Regular.ttf", 14, Color.BLACK);
        linear.addView(textTitleEvent, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).get());

        return linear;
    }

    @Override
    public void handle(@NotNull Integer event, Object data) {
        super.handle(event, data);
    }

    @Override
    public void createDialogBundle(Bundle state) {

    }

    @Override
    public void setDialogBundle(Bundle state) {

    }

    @Override
    public boolean isCancelable() {
        // Running onBack is a side effect of this query: with a callback it runs and true is
        // returned, without one false is returned.
        if (onBack != null) {
            onBack.run();
            return true;
        } else return false;
    }

    /**
     * Takes the name from event.person_b and the title from parentEvent.event_type.name, with no
     * null checks, so both objects and fields must be present.
     */
    public void setData(DataResultEvents.DataEvent event, DataResultEvents.DataEvent parentEvent) {
        this.eventParent = parentEvent;
        this.eventSubTask = event;
        EventBitmapLoader.Load(image, event);
        textName.setText(event.person_b.getName());
        textTitleEvent.setText(parentEvent.event_type.name);
    }

    /**
     * Only eventSubTask and the three flags feed the button's UIScreenEventClose; eventParent is
     * left as it was.
     */
    public void setData(
            String title,
            DataResultEvents.DataEvent subTask,
            boolean hasBottomTabs,
            boolean needDownload,
            boolean needNavigateToTop,
            Runnable onBack) {
        setTitle(title);
        // With no title, a spacer sized 0 by d16 is added to the column through LinearLayoutUtils.
        if (title == null)
            LinearLayoutUtils.addSpace(linear, 0, RealSizes.d16);
        this.toTop = needNavigateToTop;
        this.eventSubTask = subTask;
        this.hasBottomTabs = hasBottomTabs;
        this.needDownload = needDownload;
        this.onBack = onBack;
        EventBitmapLoader.Load(image, subTask);
        String name = EventActions.GetUserNameText(subTask);
        // A null name leaves textName as it was, so text from an earlier call stays visible.
        if (name != null)
            textName.setText(name);
        // Both event_type and its name are checked, and the title text is left unchanged if either
        // is null.
        if (eventSubTask.event_type != null && eventSubTask.event_type.name != null)
            textTitleEvent.setText(eventSubTask.event_type.name);
    }
}
