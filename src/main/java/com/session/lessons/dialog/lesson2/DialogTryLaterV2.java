/*
 * Builds a retake dialog for a lesson test with a countdown and, in client apps, a price line and
 * a retake button. Once the countdown callback fires, the retake button opens the V2 questions
 * screen directly. Before that, it sends an unlock request through a progress dialog and opens the
 * screen only when the request completes. A 402 error closes both dialogs and asks the
 * subscription helper for its no-sessions dialog. setData resets the countdown flag and uses
 * uiCountDown, so it has to run after getContentView has created the body.
 */
package com.session.lessons.dialog.lesson2;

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
import com.session.core.api.RequestDynamic;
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
import com.session.lessons.ui.lessons2.UIScreenQuestionsV2;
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

public class DialogTryLaterV2 extends AbstractTitleDialogView {
    RelativeLayout frame;
    LinearLayout linear;
    /**
     * Both price views exist only in client apps; in other app types they stay null.
     */
    TextView textTextOrPrice;
    View progressPrice;
    Integer lessonId;
    IUICountDown uiCountDown;
    /**
     * Set by the countdown callback and cleared by every setData call, so each new setData starts
     * in the unlock-required state.
     */
    boolean canStartWithoutUnlock = false;
    Integer folderId;
    @Override
    public void createDialogBundle(Bundle b) { }

    @Override
    public void setDialogBundle(Bundle b) { }

    @Override
    public View getContentView() {
        frame = new RelativeLayout(getContext());
        linear = new LinearLayout(getContext());
        linear.setOrientation(LinearLayout.VERTICAL);
        frame.addView(linear,LPR.createMW().get());

        LinearLayoutUtils.addSpace(linear,RealSizes.d10);
        TextView tw = new TextView(getContext());
        Paints.SetText(tw,"OpenSans-Regular.ttf",16, Color.BLACK);
        tw.setText(ScreenUtils.getStr("lesson_test_retake_text"));
        tw.setGravity(Gravity.CENTER_HORIZONTAL);
        linear.addView(tw,LPL.createWrap().margins(RealSizes.d30,0,RealSizes.d30).gravity(Gravity.CENTER_HORIZONTAL).get());

        uiCountDown = ICoreUiHelperKt.getCoreUi().createUICountDown(getContext());
        // once the countdown ends the test can be retaken without unlocking
        uiCountDown.setCallback(()->{
            canStartWithoutUnlock = true;
        });
        linear.addView(uiCountDown,LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).marginTop(RealSizes.d10).get());

        // Only client apps get the price line, the image and, from the constructor, the retake
        // button; other app types show just the text and the countdown.
        if(AppType.getCurrent().isClient()){
            TextView tw2 = new TextView(getContext());
            Paints.SetText(tw2,"OpenSans-Regular.ttf",16, 0xFF9266E4);
            tw2.setText(ScreenUtils.getStr("lesson_test_retake_text_or"));
            tw2.setGravity(Gravity.CENTER_HORIZONTAL);
            linear.addView(tw2,LPL.createWrap().margins(RealSizes.d50,RealSizes.d30,RealSizes.d50).gravity(Gravity.CENTER_HORIZONTAL).get());

            RelativeLayout textImage = new RelativeLayout(getContext());
            linear.addView(textImage,LPL.create(RealSizes.d40).margins(0,0).get());

            textTextOrPrice = new TextView(getContext());
            Paints.SetText(textTextOrPrice,"OpenSans-Regular.ttf",20, 0xFF9266E4);
            textTextOrPrice.setGravity(Gravity.CENTER_HORIZONTAL);
            textImage.addView(textTextOrPrice,LPR.createMW().centerV().get());


            // The spinner sits centered over the price text in the same RelativeLayout and is
            // hidden once a price has been written.
            progressPrice = new View(getContext());
            SpinnerDrawable.Set(progressPrice,0xFF9266E4);
            textImage.addView(progressPrice,LPR.create(RealSizes.d30,RealSizes.d30).center().get());

            // If no billing helper is registered, no request is sent and the price text is never
            // filled.
            IBillingHelper helper = Helpers.get(IBillingHelper.class);
            if(helper!=null) {
                RequestDynamic req = helper.getPriceListApi();

                // A cached price list is shown at once, and the request below is still sent so the
                // line is rewritten when a response arrives.
                if (req.hasCache()) {
                    DataResultDynamic data = (DataResultDynamic) req.getCacheData();

                    // The price falls back to 0 when the list has no lesson_test value. The label
                    // is the number, a space, and the form TextUtils2.plurals picks for that
                    // number from the three session strings.
                    int price = data.getInteger(0,"lesson_test");
                    String oType = ScreenUtils.getStr("session_1x");
                    String tTextSession = ScreenUtils.getStr("session_2x");
                    String fTextSession = ScreenUtils.getStr("session_5x");
                    String textSession = TextUtils2.plurals(price,oType,tTextSession,fTextSession);

                    textTextOrPrice.setText(""+price + " "+textSession);
                    progressPrice.setVisibility(View.INVISIBLE);
                }else{
                    progressPrice.setVisibility(View.VISIBLE);
                }
                // On success the price is read again from the request's cache data, not from the
                // response object c_, and formatted exactly as the cached case above.
                req.SendWithCallback(new Request.ResponseCallback<DataResultDynamic>(){
                    @Override
                    public void onSuccess(Request.Response<DataResultDynamic> c_) {

                        DataResultDynamic data = (DataResultDynamic) req.getCacheData();

                        int price = data.getInteger(0,"lesson_test");
                        String oType = ScreenUtils.getStr("session_1x");
                        String tTextSession = ScreenUtils.getStr("session_2x");
                        String fTextSession = ScreenUtils.getStr("session_5x");
                        String textSession = TextUtils2.plurals(price,oType,tTextSession,fTextSession);

                        textTextOrPrice.setText(""+price + " "+textSession);
                        progressPrice.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Request.Response<DataResultDynamic> c_) {

                    }
                });
            }
            ResourceImageLayout il = new ResourceImageLayout(getContext());
            il.setResource("lesson_test_retake_sessia_png",false);
            linear.addView(il,LPL.create(RealSizes.d90,RealSizes.d90).marginTop(0).gravity(Gravity.CENTER_HORIZONTAL).get());
        }
        return frame;
    }

    public DialogTryLaterV2(Context context) {
        super(context);
        if(AppType.getCurrent().isClient()){
            addTextButton(ScreenUtils.getStr("lesson_test_retake_button").toUpperCase(),0xFF62B157).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the countdown has finished, no unlock request is made and the questions
                    // screen opens at once.
                    if(canStartWithoutUnlock){
                        DialogTryLaterV2.this.hide();
                        EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenQuestionsV2.Companion.Create(getContext(), lessonId, folderId));
                    }else {
                        // Sends LessonUnlockV2 with the lesson id through a progress dialog, and
                        // the questions screen opens only from the completion callback.
                        ProgressDialogView.send(getContext(), null, LessonsApi.LessonUnlockV2, Request.Args(lessonId), new ICallbackResult<DataResultDynamic>() {
                            @Override
                            public void onComplete(DataResultDynamic result) {
                                // This dialog is hidden before the navigation event, as in the
                                // direct-start branch.
                                DialogTryLaterV2.this.hide();

                                EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenQuestionsV2.Companion.Create(getContext(), lessonId, folderId));
                            }
                        }, new ICallbackError<DataResultDynamic>() {
                            @Override
                            public void onError(AbstractDialogView v, Request.Response<DataResultDynamic> c_) {
                                // 402: not enough sessions to unlock the test
                                if (c_ != null && c_.data.code_raw == 402) {
                                    // Both this dialog and the dialog view v passed to the error
                                    // callback are hidden before the no-sessions dialog is
                                    // requested.
                                    DialogTryLaterV2.this.hide();
                                    v.hide();
                                    // If the billing helper or its subscription helper is missing,
                                    // the resulting exception is caught, so this path ends with
                                    // both dialogs closed and nothing more shown.
                                    try{
                                        IBillingHelper billingHelper = Helpers.get(IBillingHelper.class);
                                        billingHelper.getSubscriptionHelper().dialogNoSessions(ISubscriptionHelper.EType.ForLessons);
                                    }catch (Exception e){ }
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
                DialogTryLaterV2.this.hide();
            }
        });
        setTitle(ScreenUtils.getStr("warning"));
    }
    /**
     * Each call clears the unlock-free state and hands the date and update flag to the countdown,
     * whose callback may set it again.
     */
    public void setData(Integer lessonId,Integer folderId,Date oldDate, boolean shouldUpdate){
        canStartWithoutUnlock = false;
        this.lessonId = lessonId;
        this.folderId = folderId;
        uiCountDown.setDate(oldDate,shouldUpdate);
    }
}
