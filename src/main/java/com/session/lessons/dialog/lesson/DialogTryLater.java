/*
 * Warning dialog shown when a lesson test has to be retaken later. It shows a countdown to an end
 * date and, for client app types, a retake button plus the test price in sessions. The constructor
 * wires the buttons and getContentView builds the countdown and price views; setData dereferences
 * the countdown made there, so it needs getContentView to have run first. Once the countdown
 * callback fires, the retake button opens the questions screen directly. Before that, it sends a
 * LessonUnlock request through a progress dialog and opens the screen only if that request
 * succeeds.
 */
package com.session.lessons.dialog.lesson;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.AppType;
import com.session.core.Events;
import com.session.core.dialog.AbstractDialogView;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.dialog.ICallbackError;
import com.session.core.dialog.ICallbackResult;
import com.session.core.dialog.ProgressDialogView;
import com.session.core.interfaces.IBillingHelper;
import com.session.core.interfaces.ICoreUiHelperKt;
import com.session.core.interfaces.ISubscriptionHelper;
import com.session.core.interfaces.IUICountDown;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.utils.LinearLayoutUtils;
import com.session.lessons.api.lessons.LessonsApi;
import com.session.lessons.ui.lessons.UIScreenQuestions;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.modules.Helpers;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;
import com.garraria.strings.TextUtils2;
import com.garraria.ui.SpinnerDrawable;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.Request;

import java.util.Date;

public class DialogTryLater extends AbstractTitleDialogView {
    /**
     * Target lesson for both the direct start and the unlock request, read when the button is
     * clicked.
     */
    Integer lessonId;
    /**
     * frame wraps the vertical linear column that holds every content view; both are created in
     * getContentView.
     */
    RelativeLayout frame;
    LinearLayout linear;
    IUICountDown uiCountDown;
    /**
     * Created only for client app types, so both stay null otherwise.
     */
    View progressPrice;
    TextView textTextOrPrice;

    /**
     * Set true only by the countdown callback and reset to false by setData, so each new end date
     * requires the countdown to finish again before a direct start.
     */
    boolean canStartWithoutUnlock = false;

    public DialogTryLater(Context context) {
        super(context);

        // Only client app types get the retake button; other types get just the close button.
        if (AppType.getCurrent().isClient()) {
            addTextButton(ScreenUtils.getStr("lesson_test_retake_button").toUpperCase(), 0xFF62B157).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canStartWithoutUnlock) {
                        hide();
                        EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenQuestions.Companion.Create(getContext(), lessonId));
                    } else {
                        // Without a finished countdown, the lesson is first unlocked through
                        // LessonUnlock with lessonId as the argument, and the screen opens only in
                        // onComplete.
                        ProgressDialogView.send(getContext(), null, LessonsApi.LessonUnlock, Request.Args(lessonId), new ICallbackResult<DataResultDynamic>() {
                            @Override
                            public void onComplete(DataResultDynamic data) {
                                hide();
                                EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenQuestions.Companion.Create(getContext(), lessonId));
                            }
                        }, new ICallbackError<DataResultDynamic>() {
                            @Override
                            public void onError(AbstractDialogView callbackView, Request.Response<DataResultDynamic> response) {
                                // Only code 402 is handled here: both this dialog and the progress
                                // dialog are hidden, and the billing helper's no-sessions dialog
                                // for lessons is opened. Other codes get no handling in this
                                // callback.
                                if (response.data.code_raw == 402) {
                                    hide();
                                    callbackView.hide();
                                    // An exception from looking up the helper or opening its
                                    // dialog is swallowed, so a missing billing helper only means
                                    // no follow-up dialog.
                                    try {
                                        Helpers.get(IBillingHelper.class)
                                                .getSubscriptionHelper()
                                                .dialogNoSessions(ISubscriptionHelper.EType.ForLessons);
                                    } catch (Exception ignore) {

                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        addCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        setTitle(ScreenUtils.getStr("warning"));
    }

    @Override
    public View getContentView() {
        // Each call builds new views and replaces the fields, so setData affects the most recently
        // built countdown.
        frame = new RelativeLayout(getContext());

        linear = new LinearLayout(getContext());
        linear.setOrientation(LinearLayout.VERTICAL);
        frame.addView(linear, LPR.createMW().get());
        LinearLayoutUtils.addSpace(linear, RealSizes.d10);

        var textContent = new TextView(getContext());
        Paints.SetText(textContent, "OpenSans-Regular.ttf", 16, Color.BLACK);
        textContent.setText(ScreenUtils.getStr("lesson_test_retake_text"));
        textContent.setGravity(Gravity.CENTER_HORIZONTAL);
        linear.addView(textContent, LPL.createWrap().margins(RealSizes.d30, 0, RealSizes.d30).gravity(Gravity.CENTER_HORIZONTAL).get());

        // The countdown comes from the core UI helper, and its callback is the only place that
        // enables a direct start.
        uiCountDown = ICoreUiHelperKt.getCoreUi().createUICountDown(getContext());
        uiCountDown.setCallback(() -> canStartWithoutUnlock = true);
        linear.addView(uiCountDown, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).marginTop(RealSizes.d10).get());

        // The price block appears under the same client check as the retake button in the
        // constructor.
        if (AppType.getCurrent().isClient()) {
            var textTextOr = new TextView(getContext());
            Paints.SetText(textTextOr, "OpenSans-Regular.ttf", 16, 0xFF9266E4);
            textTextOr.setText(ScreenUtils.getStr("lesson_test_retake_text_or"));
            textTextOr.setGravity(Gravity.CENTER_HORIZONTAL);
            linear.addView(textTextOr, LPL.createWrap().margins(RealSizes.d50, RealSizes.d30, RealSizes.d50).gravity(Gravity.CENTER_HORIZONTAL).get());

            // A d40-high box stacks the price text and the spinner in the same spot, so the
            // spinner stands in for the text while it loads.
            var spaceTextOrPrice = new RelativeLayout(getContext());
            linear.addView(spaceTextOrPrice, LPL.create(RealSizes.d40).margins(0, 0).get());

            textTextOrPrice = new TextView(getContext());
            Paints.SetText(textTextOrPrice, "OpenSans-Regular.ttf", 20, 0xFF9266E4);
            textTextOrPrice.setGravity(Gravity.CENTER_HORIZONTAL);
            spaceTextOrPrice.addView(textTextOrPrice, LPR.createMW().centerV().get());

            progressPrice = new View(getContext());
            SpinnerDrawable.Set(progressPrice, 0xFF9266E4);
            spaceTextOrPrice.addView(progressPrice, LPR.create(RealSizes.d30, RealSizes.d30).center().get());

            var helper = Helpers.get(IBillingHelper.class);
            // Without a billing helper, the price text stays empty and the spinner keeps the
            // default visible state.
            if (helper != null) {
                var request = helper.getPriceListApi();
                // A cached price list is shown at once with the spinner hidden; otherwise the
                // spinner shows until the request below succeeds.
                if (request.hasCache()) {
                    var data = request.getCacheData();
                    var price = data.getInteger(0, "lesson_test");
                    // Example: a price of 3 gives "3 " followed by whichever of the three session
                    // strings TextUtils2.plurals picks for 3.
                    textTextOrPrice.setText(price + " " + TextUtils2.plurals(price,
                            ScreenUtils.getStr("session_1x"),
                            ScreenUtils.getStr("session_2x"),
                            ScreenUtils.getStr("session_5x")
                    ));
                    progressPrice.setVisibility(View.INVISIBLE);
                } else {
                    progressPrice.setVisibility(View.VISIBLE);
                }
                // The request is sent even when a cache exists. onSuccess reads the price back
                // from the request's cache, not from response, and repeats the same formatting as
                // the cached branch.
                request.SendWithCallback(new Request.ResponseCallback<DataResultDynamic>() {
                    @Override
                    public void onSuccess(Request.Response<DataResultDynamic> response) {
                        var data = (DataResultDynamic) request.getCacheData();
                        var price = data.getInteger(0, "lesson_test");
                        textTextOrPrice.setText(price + " " + TextUtils2.plurals(price,
                                ScreenUtils.getStr("session_1x"),
                                ScreenUtils.getStr("session_2x"),
                                ScreenUtils.getStr("session_5x")
                        ));
                        progressPrice.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Request.Response<DataResultDynamic> response) {

                    }
                });
            }

            var resource = new ResourceImageLayout(getContext());
            resource.setResource("lesson_test_retake_sessia_png", false);
            linear.addView(resource, LPL.create(RealSizes.d90, RealSizes.d90).marginTop(0).gravity(Gravity.CENTER_HORIZONTAL).get());
        }

        return frame;
    }


    /**
     * The flag is reset before the new end date reaches the countdown. If setDate fires the
     * callback right away, the callback's true still stands afterward; a reset placed after it
     * would lose that. isFirstCountDowned is passed through unchanged.
     */
    public void setData(Integer lessonId, Date endDate, boolean isFirstCountDowned) {
        canStartWithoutUnlock = false;
        this.lessonId = lessonId;
        uiCountDown.setDate(endDate, isFirstCountDowned);
    }

    /**
     * Both bundle hooks are empty, so the lesson id, end date and flag are not written to the
     * bundle.
     */
    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }
}
